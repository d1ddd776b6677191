/*
 * Sets up deferred registers in the "wukong" namespace for the boss and bolt entity types and the
 * spawn egg item. register(modBus) must be called with the mod event bus so the registers fill,
 * the boss joins the roster, his attributes are attached, and the egg is added to the creative
 * tab. BOSS and BOLT only resolve after registration, and YellowLoongBolt.make calls BOLT.get().
 */
package com.elneren.wukong.boss.yellowloong;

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

/** Registers the loong, his bolts and spawn egg, and his place in the roster. */
public final class YellowLoongRegistry {

    public static final String ID = "yellow_loong";

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<YellowLoongEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.<YellowLoongEntity>m_20704_(YellowLoongEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1F, 3.1F)
                    .m_20702_(12)
                    .m_20712_(ID));

    public static final RegistryObject<EntityType<YellowLoongBolt>> BOLT = ENTITIES.register(ID + "_bolt",
            () -> EntityType.Builder.<YellowLoongBolt>m_20704_(YellowLoongBolt::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_(ID + "_bolt"));

    /**
     * The egg takes the BOSS RegistryObject, not a built type, so the entity type is looked up
     * later. The two hex numbers are its colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x1E3448, 0xA8973A, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // Passes the RegistryObject because the entity type has not been built yet at this point.
        BossRoster.add(4, 30, BOSS);

        // Attributes are attached through this event, built from
        // YellowLoongEntity.createAttributes().
        modBus.addListener((EntityAttributeCreationEvent e)
                -> e.put(BOSS.get(), YellowLoongEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The tab key check puts the egg only in the mod's own creative tab.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) e.accept(SPAWN_EGG);
        });
    }

    private YellowLoongRegistry() {}
}
