/*
 * Registers the Cyan Loong boss entity type, two projectile entity types and a spawn egg item
 * through deferred registers in the "wukong" namespace. register(modBus) ties those registers to
 * the mod event bus and adds the boss to BossRoster. It also adds two listeners: one supplies the
 * boss's attribute map, the other puts the egg into the mod's creative tab. The RegistryObjects
 * are resolved with get() only inside those listeners, which run after registration has filled
 * them.
 */
package com.elneren.wukong.boss.cyanloong;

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
 * Wires the Cyan Loong into Forge: the boss and its two projectile entities, the spawn egg,
 * the attribute map, the creative tab entry, and the roster rule.
 */
public final class CyanLoongRegistry {

    /**
     * ID is both the boss's registry name and, with "_spawn_egg" appended, the egg's, so changing
     * it renames both.
     */
    public static final String ID = "cyan_loong";

    /**
     * Both registers share the "wukong" namespace, and their entries exist only once
     * register(modBus) has attached them to the bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The builder sits inside a supplier, so it runs when Forge fires the registry event, not when
     * the class loads.
     */
    public static final RegistryObject<EntityType<CyanLoongEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.<CyanLoongEntity>m_20704_(CyanLoongEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.4F, 3.8F)
                    .m_20702_(12)    // ~192 blocks
                    .m_20712_(ID));

    /**
     * BOLT and WAVE use the same builder settings and differ only in their ids; the final string
     * given to the builder matches the registration name.
     */
    public static final RegistryObject<EntityType<CyanLoongBolt>> BOLT = ENTITIES.register("cyan_loong_bolt",
            () -> EntityType.Builder.<CyanLoongBolt>m_20704_(CyanLoongBolt::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("cyan_loong_bolt"));

    public static final RegistryObject<EntityType<CyanLoongWave>> WAVE = ENTITIES.register("cyan_loong_wave",
            () -> EntityType.Builder.<CyanLoongWave>m_20704_(CyanLoongWave::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("cyan_loong_wave"));

    /**
     * The egg is handed the BOSS RegistryObject as a supplier rather than BOSS.get(), because the
     * entity type may not be registered yet when items are built; the two ints are the egg's base
     * and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x3C5650, 0xD9C08A, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 24, BOSS);
        // Without this attribute listener the boss type would have no attribute map; BOSS.get() is
        // safe here because the event fires after entity registration.
        modBus.addListener((EntityAttributeCreationEvent e) -> e.put(BOSS.get(), CyanLoongEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The egg is offered only when the event is for the mod's own tab; events for every
            // other tab pass through untouched.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) e.accept(SPAWN_EGG);
        });
    }

    private CyanLoongRegistry() {
    }
}
