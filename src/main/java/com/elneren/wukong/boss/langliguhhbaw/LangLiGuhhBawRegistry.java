/*
 * Declares the boss's entity types and spawn egg in two deferred registers under the wukong
 * namespace, then attaches them to the mod event bus through register. register also adds the boss
 * to the boss roster and hooks two mod-bus events: one supplies the boss's attributes and one
 * places the egg in the mod's creative tab. The registered objects exist only once Forge fills its
 * registries, so each BOSS.get() sits inside an event listener.
 */
package com.elneren.wukong.boss.langliguhhbaw;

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

/** All of Lang-Li-Guhh-Baw's forge registrations, attached to the mod event bus. */
public final class LangLiGuhhBawRegistry {
    /**
     * Entries added to this register and to ITEMS take effect only after register attaches them to
     * the bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    // a big frog.
    public static final RegistryObject<EntityType<LangLiGuhhBawEntity>> BOSS = ENTITIES.register(
            "lang_li_guhh_baw",
            () -> EntityType.Builder.<LangLiGuhhBawEntity>m_20704_(LangLiGuhhBawEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.8F, 3.4F)
                    .m_20702_(10)
                    .m_20712_("lang_li_guhh_baw"));

    // an electrified tadpole / locust / bomb.
    public static final RegistryObject<EntityType<LangLiGuhhBawSparkEntity>> SPARK = ENTITIES.register(
            "lang_li_guhh_baw_spark",
            () -> EntityType.Builder.<LangLiGuhhBawSparkEntity>m_20704_(LangLiGuhhBawSparkEntity::new, MobCategory.MISC)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20699_(0.6F, 0.6F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("lang_li_guhh_baw_spark"));

    /**
     * The egg receives the BOSS registry object itself, not BOSS.get(), because the entity type
     * does not exist yet while items are being declared.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "lang_li_guhh_baw_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xE2C46A, 0x5E7487, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(2, 5, BOSS); // Chapter 2
        // Without this attribute entry the boss type would have no attributes to spawn with;
        // createAttributes supplies its base values.
        modBus.addListener((EntityAttributeCreationEvent e) -> e.put(BOSS.get(), LangLiGuhhBawEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The tab is matched by key, so the egg is added only to the mod's own creative tab
            // and to no other.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) e.accept(SPAWN_EGG);
        });
    }

    private LangLiGuhhBawRegistry() {}
}
