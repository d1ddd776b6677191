/*
 * Declares Fuban's boss and Sage entity types and the boss spawn egg in deferred registers under
 * the "wukong" namespace, and wires them to an event bus. register must be called with that bus.
 * It attaches both registers and adds the boss to BossRoster. It also adds two listeners: one
 * gives each entity type the attribute set built by its own createAttributes, and the other puts
 * the egg into the mod's creative tab. Registry objects are resolved with get() only inside those
 * listeners, after registration has run.
 */
package com.elneren.wukong.boss.fuban;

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

/** Fuban's entity types, spawn egg and roster entry. */
public final class FubanRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<FubanEntity>> BOSS = ENTITIES.register("fuban",
            () -> EntityType.Builder.m_20704_(FubanEntity::new, MobCategory.MONSTER)
                    .m_20699_(5.0F, 4.8F)
                    .m_20702_(12)
                    .m_20712_("fuban"));

    /** The Yellow Wind Sage who fights beside you against Fuban. */
    public static final RegistryObject<EntityType<FubanSageEntity>> SAGE = ENTITIES.register("fuban_yellow_wind_sage",
            () -> EntityType.Builder.m_20704_(FubanSageEntity::new, MobCategory.MISC)
                    .m_20699_(1.7F, 3.4F)
                    .m_20702_(12)
                    .m_20712_("fuban_yellow_wind_sage"));

    /**
     * The egg is given the BOSS RegistryObject as a supplier, so the entity type is looked up when
     * the egg needs it, not when the item is constructed.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("fuban_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xB8742E, 0x3F8F72, new Item.Properties()));

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);

        BossRoster.add(2, 70, BOSS);

        bus.addListener((EntityAttributeCreationEvent e) -> {
            // Each type must receive its attribute set here. The Sage uses his own builder, with
            // health 100, rather than Fuban's.
            e.put(BOSS.get(), FubanEntity.createAttributes().m_22265_());
            e.put(SAGE.get(), FubanSageEntity.createAttributes().m_22265_());
        });

        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The egg is added only to the mod's own tab; events for every other tab are ignored.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    private FubanRegistry() {
    }
}
