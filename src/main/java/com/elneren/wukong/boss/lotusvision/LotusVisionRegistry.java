/*
 * Declares the boss entity type, its spawn egg and four helper entity types through deferred
 * registers under the wukong namespace. register then attaches both registers to the mod bus, adds
 * the boss to the boss roster, supplies its attributes and puts the egg on the mod's creative tab.
 * The helper types share the same chained builder settings and differ only in hitbox size,
 * tracking range and update interval.
 */
package com.elneren.wukong.boss.lotusvision;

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
 * Wiring for Captain Lotus-Vision: the {@code captain_lotus_vision} boss
 * entity, its spawn egg, its orb, ray, marker and crystal entities, and his
 * boss roster entry.
 */
public final class LotusVisionRegistry {

    /** Entity registry id. */
    public static final String ID = "captain_lotus_vision";

    /**
     * Both registers create their entries only when the mod bus fires its registry events. That is
     * why the entries below are suppliers, and why register must attach both registers to the bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Hitbox 1.2 wide and 4.2 tall, tracked by clients out to 10 chunks.
     */
    public static final RegistryObject<EntityType<LotusVisionEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.m_20704_(LotusVisionEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 4.2F)
                    .m_20702_(10)
                    .m_20712_(ID));

    /** The boss's glowing spell orb. */
    public static final RegistryObject<EntityType<LotusOrb>> ORB = ENTITIES.register(ID + "_orb",
            () -> EntityType.Builder.<LotusOrb>m_20704_(LotusOrb::new, MobCategory.MISC)
                    .m_20699_(0.45F, 0.45F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(ID + "_orb"));

    /** Laser rays, including warning-only lines. */
    public static final RegistryObject<EntityType<LotusRay>> RAY = ENTITIES.register(ID + "_ray",
            () -> EntityType.Builder.<LotusRay>m_20704_(LotusRay::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_(ID + "_ray"));

    /**
     * Markers send updates only every 10 ticks and the crystal every 5. Orbs and rays send every
     * tick because the server moves them each tick.
     */
    public static final RegistryObject<EntityType<LotusMarker>> MARKER = ENTITIES.register(ID + "_marker",
            () -> EntityType.Builder.<LotusMarker>m_20704_(LotusMarker::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.2F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(8)
                    .m_20717_(10)
                    .m_20712_(ID + "_marker"));

    public static final RegistryObject<EntityType<LotusCrystal>> CRYSTAL = ENTITIES.register(ID + "_crystal",
            () -> EntityType.Builder.<LotusCrystal>m_20704_(LotusCrystal::new, MobCategory.MISC)
                    .m_20699_(0.9F, 2.2F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(5)
                    .m_20712_(ID + "_crystal"));

    /**
     * The egg takes the BOSS registry object rather than its value, so it can be built before the
     * entity type exists; the two numbers are its egg colors.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x3E4757, 0xA24BFF, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 55, BOSS);

        // Living entity types need an attribute set before they can spawn; this listener binds the
        // builder from createAttributes to the boss type.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), LotusVisionEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg is added only to the mod's own tab; events for every other tab leave it out.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Private, so the class stays a holder of static members only.
     */
    private LotusVisionRegistry() {
    }
}
