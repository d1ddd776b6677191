/*
 * Declares Forge deferred registers for the Green-Capped Martialist boss, his ring, flame and
 * ember entity types, and his spawn egg under the "wukong" namespace. register wires all of it to
 * the mod event bus. It attaches both registers, adds the boss to BossRoster, supplies the boss
 * attributes and puts the egg in the mod's tab. GreenCappedFlameEntity.light and
 * GreenCappedEmberEntity.fling call get() on FLAME and EMBER. Those spawns therefore only work
 * after these registers have fired.
 */
package com.elneren.wukong.boss.greencapped;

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

/** Registers the Green-Capped Martialist, his ring, flame and ember entities, and his spawn egg. */
public final class GreenCappedRegistry {
    /**
     * These are separate register instances from other bosses' registers for the same registry and
     * namespace; each one has to be attached to the bus on its own.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The builder runs inside a supplier, so the type is only built when the register fires.
     */
    public static final RegistryObject<EntityType<GreenCappedEntity>> BOSS = ENTITIES.register("green_capped_martialist",
            () -> EntityType.Builder.m_20704_(GreenCappedEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 2.3f).m_20719_().m_20702_(10).m_20712_("green_capped_martialist"));

    /** His ring, loose. */
    public static final RegistryObject<EntityType<GreenCappedRingEntity>> RING = ENTITIES.register("green_capped_ring",
            () -> EntityType.Builder.<GreenCappedRingEntity>m_20704_(GreenCappedRingEntity::new, MobCategory.MISC)
                    .m_20699_(1.1f, 1.6f).m_20719_().m_20717_(1).m_20698_().m_20702_(10)
                    .m_20712_("green_capped_ring"));

    /** A patch of the green flame left on the ground. */
    public static final RegistryObject<EntityType<GreenCappedFlameEntity>> FLAME = ENTITIES.register("green_capped_flame",
            () -> EntityType.Builder.<GreenCappedFlameEntity>m_20704_(GreenCappedFlameEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 0.8f).m_20719_().m_20717_(20).m_20698_().m_20702_(8)
                    .m_20712_("green_capped_flame"));

    /** A bead of the green flame in flight; it lands after a fixed flight and tries to burn you. */
    public static final RegistryObject<EntityType<GreenCappedEmberEntity>> EMBER = ENTITIES.register("green_capped_ember",
            () -> EntityType.Builder.<GreenCappedEmberEntity>m_20704_(GreenCappedEmberEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f).m_20719_().m_20717_(1).m_20698_().m_20702_(10)
                    .m_20712_("green_capped_ember"));

    /**
     * Built around the BOSS RegistryObject, so it can be declared before the boss type exists.
     */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("green_capped_martialist_spawn_egg",
                    () -> new ForgeSpawnEggItem(BOSS, 0x2E3E52, 0xC8701E,
                            new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Hands the boss to BossRoster with the numbers 3 and 44, the same call
        // GoreEyeDaoistRegistry makes with 2 and 18.
        BossRoster.add(3, 44, BOSS);
        // BOSS.get() stays inside the listener because the value is only there once the register
        // has fired.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), GreenCappedEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Only the mod's own tab receives the egg; build events for every other tab pass
            // through with nothing added.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private GreenCappedRegistry() {}
}
