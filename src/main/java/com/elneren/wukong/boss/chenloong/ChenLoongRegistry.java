/*
 * Holds the deferred registers for the boss, his four helper entity types and a spawn egg, all
 * under the wukong namespace. register attaches both registers to the mod bus, adds the boss to
 * BossRoster, and adds listeners that give the boss the attributes from
 * ChenLoongEntity.createAttributes and place the egg in the mod's creative tab. The suppliers run
 * only when the registers fire, and the projectile classes fetch their types through get() when
 * they spawn, so register must have run before any of them appears.
 */
package com.elneren.wukong.boss.chenloong;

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
 * Registration for Chen Loong, his projectiles and his spawn egg. {@link #register(IEventBus)}
 * wires the registers, the boss roster entry, his attributes and the creative tab entry.
 */
public final class ChenLoongRegistry {

    public static final String ID = "chen_loong";

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<ChenLoongEntity>> BOSS = ENTITIES.register("chen_loong", () ->
            EntityType.Builder.m_20704_(ChenLoongEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.3F, 2.8F)
                    .m_20702_(12)
                    .m_20712_("chen_loong")
    );

    /** A ground strike: it waits out its fuse, then a bolt lands here. */
    public static final RegistryObject<EntityType<ChenLoongBolt>> BOLT = ENTITIES.register("chen_loong_bolt", () ->
            EntityType.Builder.<ChenLoongBolt>m_20704_(ChenLoongBolt::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_().m_20698_().m_20716_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("chen_loong_bolt")
    );

    /** A glowing wisp that drifts after its target and bursts when it reaches them. */
    public static final RegistryObject<EntityType<ChenLoongOrb>> ORB = ENTITIES.register("chen_loong_orb", () ->
            EntityType.Builder.<ChenLoongOrb>m_20704_(ChenLoongOrb::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F)
                    .m_20719_().m_20698_().m_20716_()
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("chen_loong_orb")
    );

    /** A thundercloud that drifts along its heading and detonates at the end of its run. */
    public static final RegistryObject<EntityType<ChenLoongCloud>> CLOUD = ENTITIES.register("chen_loong_cloud", () ->
            EntityType.Builder.<ChenLoongCloud>m_20704_(ChenLoongCloud::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20719_().m_20698_().m_20716_()
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("chen_loong_cloud")
    );

    /**
     * Same builder settings as the cloud except 20 where the orb and cloud set 2, the value the
     * bolt also uses.
     */
    public static final RegistryObject<EntityType<ChenLoongTail>> TAIL = ENTITIES.register("chen_loong_tail", () ->
            EntityType.Builder.<ChenLoongTail>m_20704_(ChenLoongTail::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20719_().m_20698_().m_20716_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("chen_loong_tail")
    );

    /**
     * The egg holds the RegistryObject BOSS rather than its value, so the entity type need not
     * exist yet when the item is built; the two hex numbers are the egg's colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("chen_loong_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x6E8450, 0xB89A64, new Item.Properties()));

    public static void register(IEventBus modBus) {
        // Attaching the registers to modBus is what makes the suppliers above run; without it
        // every get() on them would find nothing.
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 20, BOSS);

        // BOSS.get() here runs when the event fires, after registration, not when register is
        // called.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), ChenLoongEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The listener runs for every tab; only the mod's own tab receives the egg.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Never instantiated; every member is static.
     */
    private ChenLoongRegistry() {
    }
}
