/*
 * Registers the nine-capped lingzhi guai's four entity types (the boss and three helper entities)
 * and its spawn egg under the wukong namespace. The static DeferredRegister fields only describe
 * the entries. Nothing reaches the game registries until register() is called with the mod event
 * bus. That call also adds the boss to BossRoster, supplies its attribute set and puts the egg in
 * the mod's creative tab. Both listeners call into the registry objects only when their events
 * fire, after registration has run.
 */
package com.elneren.wukong.boss.lingzhiguai;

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

public final class LingzhiGuaiRegistry {

    private LingzhiGuaiRegistry() {}

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Boss type: a monster-category mob with a 0.9 by 2.3 hitbox. The name passed to the final
     * builder call matches the registry name.
     */
    public static final RegistryObject<EntityType<LingzhiGuaiEntity>> BOSS = ENTITIES.register(
            "nine_capped_lingzhi_guai",
            () -> EntityType.Builder.<LingzhiGuaiEntity>m_20704_(LingzhiGuaiEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 2.3F)
                    .m_20702_(10)
                    .m_20712_("nine_capped_lingzhi_guai"));

    public static final RegistryObject<EntityType<LingzhiGuaiCapEntity>> CAP = ENTITIES.register(
            "nine_capped_lingzhi_guai_cap",
            () -> EntityType.Builder.<LingzhiGuaiCapEntity>m_20704_(LingzhiGuaiCapEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.4F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("nine_capped_lingzhi_guai_cap"));

    public static final RegistryObject<EntityType<LingzhiGuaiSproutEntity>> SPROUT = ENTITIES.register(
            "nine_capped_lingzhi_guai_sprout",
            () -> EntityType.Builder.<LingzhiGuaiSproutEntity>m_20704_(LingzhiGuaiSproutEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.3F)
                    .m_20702_(8)
                    .m_20717_(4)
                    .m_20716_()
                    .m_20712_("nine_capped_lingzhi_guai_sprout"));

    public static final RegistryObject<EntityType<LingzhiGuaiGrowthEntity>> GROWTH = ENTITIES.register(
            "nine_capped_lingzhi_guai_growth",
            () -> EntityType.Builder.<LingzhiGuaiGrowthEntity>m_20704_(LingzhiGuaiGrowthEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20716_()
                    .m_20712_("nine_capped_lingzhi_guai_growth"));

    /**
     * The egg takes the RegistryObject rather than a built type, so the boss type is looked up
     * only when the egg needs it. The two hex values are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "nine_capped_lingzhi_guai_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xD8401E, 0x6E5850, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(5, 50, BOSS);
        // Builds the boss's attribute set from LingzhiGuaiEntity.createAttributes. A living entity
        // type gets its attributes through this event.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), LingzhiGuaiEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Compares the tab key by reference, so only the mod's own tab receives the egg.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }
}
