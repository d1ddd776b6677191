/*
 * Declares the deer's entity types and spawn egg in deferred registers under the wukong namespace.
 * register() must be called with the mod bus during setup. It attaches both registers, adds the
 * boss to BossRoster, supplies the boss attributes when the attribute event fires, and puts the
 * spawn egg in the mod's creative tab. Each type is built by its supplier only at registration, so
 * get() on these objects works only after that has run.
 */
package com.elneren.wukong.boss.cloudtreadingdeer;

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

public final class CloudtreadingDeerRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Only the boss uses a real factory and the MONSTER category; every other type here is MISC.
     */
    public static final RegistryObject<EntityType<CloudtreadingDeerEntity>> BOSS = ENTITIES.register(
            "cloudtreading_deer",
            () -> EntityType.Builder.<CloudtreadingDeerEntity>m_20704_(CloudtreadingDeerEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.6f, 4.4f)
                    .m_20702_(10)
                    .m_20712_("cloudtreading_deer"));

    /** Parts are created by the deer itself, never from the type's factory. */
    public static final RegistryObject<EntityType<CloudtreadingDeerPart>> PART = ENTITIES.register(
            "cloudtreading_deer_part",
            () -> EntityType.Builder.<CloudtreadingDeerPart>m_20704_((type, level) -> null, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(0)
                    .m_20712_("cloudtreading_deer_part"));

    /**
     * The tornado, gust, blood ball and pool share the same builder chain. Apart from size, they
     * differ only in the m_20717_ value: 2 here and for the gust, 1 for the blood ball and 20 for
     * the pool.
     */
    public static final RegistryObject<EntityType<CloudtreadingDeerTornadoEntity>> TORNADO = ENTITIES.register(
            "cloudtreading_deer_tornado",
            () -> EntityType.Builder.<CloudtreadingDeerTornadoEntity>m_20704_(CloudtreadingDeerTornadoEntity::new, MobCategory.MISC)
                    .m_20699_(1.6f, 6.0f)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("cloudtreading_deer_tornado"));

    public static final RegistryObject<EntityType<CloudtreadingDeerGustEntity>> GUST = ENTITIES.register(
            "cloudtreading_deer_gust",
            () -> EntityType.Builder.<CloudtreadingDeerGustEntity>m_20704_(CloudtreadingDeerGustEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("cloudtreading_deer_gust"));

    public static final RegistryObject<EntityType<CloudtreadingDeerBloodBallEntity>> BLOOD_BALL = ENTITIES.register(
            "cloudtreading_deer_blood_ball",
            () -> EntityType.Builder.<CloudtreadingDeerBloodBallEntity>m_20704_(CloudtreadingDeerBloodBallEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("cloudtreading_deer_blood_ball"));

    /**
     * The pool's 1.0 by 0.2 size is a fixed base; the area it affects comes from its synced
     * radius, not from this size.
     */
    public static final RegistryObject<EntityType<CloudtreadingDeerPoolEntity>> POOL = ENTITIES.register(
            "cloudtreading_deer_pool",
            () -> EntityType.Builder.<CloudtreadingDeerPoolEntity>m_20704_(CloudtreadingDeerPoolEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 0.2f)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("cloudtreading_deer_pool"));

    /**
     * BOSS is passed as the registry object itself, so the egg looks up the entity type when used
     * rather than when the item is made. The two numbers are the egg's two colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "cloudtreading_deer_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xE2DFD8, 0x2A2A30, new Item.Properties()));

    public static void register(IEventBus modBus) {
        // Both registers must be attached before the mod bus fires its registry events, or the
        // registry objects above are never filled.
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        BossRoster.add(6, 50, BOSS);

        // By the time this event fires the types are registered, so BOSS.get() resolves here.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), CloudtreadingDeerEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the mod's own tab receives the egg; every other tab is left untouched.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Private constructor: the class only holds static registrations.
     */
    private CloudtreadingDeerRegistry() {
    }
}
