/*
 * Registers the two yaksha entity types, the fire entity type and a spawn egg under the "wukong"
 * namespace. register must receive the mod event bus; it attaches both deferred registers, adds
 * BOSS to the roster and hooks the attribute and creative tab events. The event listeners call
 * get() on the registry objects, which only resolves after the deferred registers have been
 * filled.
 */
package com.elneren.wukong.boss.toptakesbottom;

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
 * 注册这对夜叉 boss、它们的火实体和刷怪蛋.
 */
public final class TopTakesBottomRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Both yakshas use the same 1.3 by 2.6 box and tracking range, and differ only in class and
     * id.
     */
    public static final RegistryObject<EntityType<TopTakesBottomEntity>> BOSS = ENTITIES.register(
            "top_takes_bottom",
            () -> EntityType.Builder.m_20704_(TopTakesBottomEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.3F, 2.6F)
                    .m_20702_(10)
                    .m_20712_("top_takes_bottom")
    );

    public static final RegistryObject<EntityType<TopTakesBottomPartnerEntity>> PARTNER = ENTITIES.register(
            "bottom_takes_top",
            () -> EntityType.Builder.m_20704_(TopTakesBottomPartnerEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.3F, 2.6F)
                    .m_20702_(10)
                    .m_20712_("bottom_takes_top")
    );

    /**
     * 火实体由自身每刻驱动 (见 {@link TopTakesBottomFireEntity#m_8119_}); 每刻同步一次位置.
     */
    public static final RegistryObject<EntityType<TopTakesBottomFireEntity>> FIRE = ENTITIES.register(
            "top_takes_bottom_fire",
            () -> EntityType.Builder.<TopTakesBottomFireEntity>m_20704_(TopTakesBottomFireEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("top_takes_bottom_fire")
    );

    /**
     * The egg spawns BOSS only; PARTNER has no egg here.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "top_takes_bottom_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x8E959E, 0xC85A9A, new Item.Properties())
    );

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Only BOSS is added to the roster, not PARTNER.
        BossRoster.add(5, 85, BOSS);

        // Each type gets its own builder from createAttributes, so both share the same attribute
        // values.
        modBus.addListener((final EntityAttributeCreationEvent event) -> {
            // 两只共用同一套属性.
            event.put(BOSS.get(), TopTakesBottomYaksha.createAttributes().m_22265_());
            event.put(PARTNER.get(), TopTakesBottomYaksha.createAttributes().m_22265_());
        });

        modBus.addListener((final BuildCreativeModeTabContentsEvent event) -> {
            // The egg is offered only in the mod's own creative tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Static holder, never instantiated.
     */
    private TopTakesBottomRegistry() {
    }
}
