/*
 * Sets up the Gold Armored Rhino's registrations. Two deferred registers hold the boss, its part,
 * bolt and boulder entity types, plus a spawn egg. Each `RegistryObject` resolves only after the
 * registers are attached and the registry events fire, so `BOLT.get()` and `BOULDER.get()` inside
 * the spawn helpers work only after that point. `register` must be given the mod event bus. It
 * attaches both registers, puts the boss on the roster, and adds listeners for the boss's
 * attributes and for the creative tab entry.
 */
package com.elneren.wukong.boss.goldarmoredrhino;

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

/** Deferred registrations for the Gold Armored Rhino. */
public final class GoldArmoredRhinoRegistry {

    /**
     * Both registers use the `wukong` namespace, so every id here becomes `wukong:<name>`.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss hit box is 3.4 wide and 4.3 tall; its separate parts supply the finer hit areas.
     */
    public static final RegistryObject<EntityType<GoldArmoredRhinoEntity>> BOSS = ENTITIES.register(
            "gold_armored_rhino",
            () -> EntityType.Builder.<GoldArmoredRhinoEntity>m_20704_(GoldArmoredRhinoEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.4F, 4.3F)
                    .m_20702_(10)
                    .m_20712_("gold_armored_rhino"));

    /**
     * One of its hit boxes. The rhino builds its parts itself, never from this
     * type, so the factory makes nothing.
     */
    public static final RegistryObject<EntityType<GoldArmoredRhinoPart>> PART = ENTITIES.register(
            "gold_armored_rhino_part",
            () -> EntityType.Builder.<GoldArmoredRhinoPart>m_20704_(
                            (type, level) -> null, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20719_().m_20698_().m_20716_()
                    .m_20702_(0)
                    .m_20712_("gold_armored_rhino_part"));

    /**
     * A lightning strike that hangs in the air for its fuse before it falls.
     */
    public static final RegistryObject<EntityType<GoldArmoredRhinoBoltEntity>> BOLT = ENTITIES.register(
            "gold_armored_rhino_bolt",
            () -> EntityType.Builder.<GoldArmoredRhinoBoltEntity>m_20704_(GoldArmoredRhinoBoltEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_().m_20698_().m_20716_()
                    .m_20702_(10).m_20717_(10)
                    .m_20712_("gold_armored_rhino_bolt"));

    /**
     * A boulder the rhino hurls.
     */
    public static final RegistryObject<EntityType<GoldArmoredRhinoBoulderEntity>> BOULDER = ENTITIES.register(
            "gold_armored_rhino_boulder",
            () -> EntityType.Builder.<GoldArmoredRhinoBoulderEntity>m_20704_(GoldArmoredRhinoBoulderEntity::new, MobCategory.MISC)
                    .m_20699_(1.4F, 1.0F)
                    .m_20719_().m_20698_().m_20716_()
                    .m_20702_(10).m_20717_(20)
                    .m_20712_("gold_armored_rhino_boulder"));

    /**
     * The egg holds the `RegistryObject` rather than the type itself, so it does not need the type
     * to exist when the item is built.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "gold_armored_rhino_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x7C7E92, 0xD8A440, new Item.Properties()));

    /**
     * Must be called once with the mod bus, before registry events fire; otherwise none of the
     * entries exist.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Listed in the boss roster under chapter 6.
        BossRoster.add(6, 45, BOSS);
        // Forge requires an attribute set for each living entity type. Only the boss gets one
        // here, since the part, bolt and boulder are not living entities.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), GoldArmoredRhinoEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg is added only to the mod's own tab, and nothing else is added to any tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Holds static registrations only and is never instantiated.
     */
    private GoldArmoredRhinoRegistry() { }
}
