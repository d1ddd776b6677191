/*
 * Registers Guangzhi's three entity types and spawn egg under the wukong namespace through
 * deferred registers. register hooks these up to the mod event bus, so it must run during mod
 * setup before the registries fire. It also adds the boss to BossRoster, supplies its attributes
 * when the attribute creation event fires, and places the spawn egg in the mod's creative tab.
 * GuangzhiBladeEntity and GuangzhiFireEntity read BLADE and FIRE through get(), so they can only
 * be spawned after registration.
 */
package com.elneren.wukong.boss.guangzhi;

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

public final class GuangzhiRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The builder suppliers run only when the deferred register fires, not when this class loads.
     */
    public static final RegistryObject<EntityType<GuangzhiEntity>> BOSS = ENTITIES.register("guangzhi",
            () -> EntityType.Builder.m_20704_(GuangzhiEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 2.8F)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("guangzhi"));

    public static final RegistryObject<EntityType<GuangzhiBladeEntity>> BLADE = ENTITIES.register("guangzhi_glaive",
            () -> EntityType.Builder.<GuangzhiBladeEntity>m_20704_(GuangzhiBladeEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("guangzhi_glaive"));

    public static final RegistryObject<EntityType<GuangzhiFireEntity>> FIRE = ENTITIES.register("guangzhi_fire",
            () -> EntityType.Builder.<GuangzhiFireEntity>m_20704_(GuangzhiFireEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(10)
                    .m_20712_("guangzhi_fire"));

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("guangzhi_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x8C88A0, 0xE0601A, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(1, 20, BOSS);
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), GuangzhiEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The key is compared by reference, so the egg is added only to the mod's own tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private GuangzhiRegistry() {}
}
