/*
 * Registers the Scorpionlord's entity type, its ground-venom entity type and its spawn egg under
 * the "wukong" namespace through two deferred registers. register has to be given the mod event
 * bus so that both registers and the two listeners are attached. It also adds the boss to
 * BossRoster. The listeners give the boss type its attributes and place the egg in the mod's
 * creative tab.
 */
package com.elneren.wukong.boss.scorpionlord;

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

/** Entity + spawn-egg registration for the Scorpionlord. */
public final class ScorpionlordRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss is a MONSTER-category type built with ScorpionlordEntity's constructor. Other code
     * reaches it through BOSS.get() once registration has run.
     */
    public static final RegistryObject<EntityType<ScorpionlordEntity>> BOSS = ENTITIES.register(
        "scorpionlord",
        () -> EntityType.Builder.m_20704_(ScorpionlordEntity::new, MobCategory.MONSTER)
            .m_20699_(2.6f, 4.2f)
            .m_20702_(10)
            .m_20712_("scorpionlord"));

    /** Ground venom: bombs, pools and lines (see {@link ScorpionlordPoison}). */
    public static final RegistryObject<EntityType<ScorpionlordPoison>> POISON = ENTITIES.register(
        "scorpionlord_poison",
        () -> EntityType.Builder.<ScorpionlordPoison>m_20704_(ScorpionlordPoison::new, MobCategory.MISC)
            .m_20699_(0.5f, 0.2f)
            .m_20719_()
            .m_20698_()
            .m_20702_(10)
            .m_20717_(5)
            .m_20712_("scorpionlord_poison"));

    /**
     * The egg is given the BOSS registry object rather than a resolved type, so it can be
     * constructed before the entity type exists. Its two colours are the egg's base and spots.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
        "scorpionlord_spawn_egg",
        () -> new ForgeSpawnEggItem(BOSS, 0x2A2016, 0xD8A63E, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(4, 70, BOSS);
        modBus.addListener(ScorpionlordRegistry::onAttributes);
        modBus.addListener(ScorpionlordRegistry::onBuildCreativeTabs);
    }

    /**
     * Living entity types must have their attributes supplied through this event before they can
     * spawn. Only the boss is given attributes here; the poison type gets none.
     */
    private static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(BOSS.get(), ScorpionlordEntity.createAttributes().m_22265_());
    }

    private static void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Comparing tab keys puts the egg only in the mod's own tab and in no other.
        if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
            event.accept(SPAWN_EGG);
        }
    }

    private ScorpionlordRegistry() {
    }
}
