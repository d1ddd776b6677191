/*
 * Declares deferred registers for the loong, its lightning, its hitbox part type and its spawn
 * egg. register attaches them to the mod event bus, adds the boss to BossRoster, supplies the boss
 * attributes and puts the egg in the mod's creative tab. Like any DeferredRegister setup, it has
 * to run while the mod bus is being set up, before registration events fire.
 */
package com.elneren.wukong.boss.redloong;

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
 * 红龙的实体类型、刷怪蛋与属性注册。
 */
public final class RedLoongRegistry {
    public static final String ID = "red_loong";

    public static final DeferredRegister<EntityType<?>> ENTITIES
            = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS
            = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * 3 blocks wide and 3.2 tall, tracked by clients within 12 chunks.
     */
    public static final RegistryObject<EntityType<RedLoongEntity>> BOSS = ENTITIES.register(ID, () -> EntityType.Builder
            .m_20704_(RedLoongEntity::new, MobCategory.MONSTER)
            .m_20699_(3, 3.2F)
            .m_20702_(12)
            .m_20712_(ID));

    /**
     * Small 0.5-block box, tracked within 10 chunks, with updates every 4 ticks.
     */
    public static final RegistryObject<EntityType<RedLoongLightning>> LIGHTNING = ENTITIES.register(ID + "_lightning", () -> EntityType.Builder
            .m_20704_(RedLoongLightning::new, MobCategory.MISC)
            .m_20699_(0.5F, 0.5F)
            .m_20719_().m_20698_().m_20716_()
            .m_20702_(10).m_20717_(4)
            .m_20712_(ID + "_lightning"));

    /** 部位由本体自己创建，工厂不生成实体。 */
    public static final RegistryObject<EntityType<RedLoongPart>> PART = ENTITIES.register(ID + "_part", () -> EntityType.Builder
            .m_20704_((EntityType.EntityFactory<RedLoongPart>) (type, level) -> null, MobCategory.MISC)
            .m_20699_(1, 1)
            .m_20719_().m_20698_().m_20716_()
            .m_20702_(0)
            .m_20712_(ID + "_part"));

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x24433F, 0xB8283A, new Item.Properties()));

    public static void register(IEventBus modBus){
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(1, 65, BOSS);
        // Builds the attribute supplier from RedLoongEntity.createAttributes and binds it to BOSS,
        // which a living entity type needs before it can spawn.
        modBus.addListener((EntityAttributeCreationEvent event)
                -> event.put(BOSS.get(), RedLoongEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg is added only when the tab being built is the mod's own tab.
            if(event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) event.accept(SPAWN_EGG);
        });
    }

    private RedLoongRegistry() {
    }
}
