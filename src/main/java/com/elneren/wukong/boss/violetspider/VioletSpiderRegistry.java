/*
 * Registers the spider boss entity, its shot, missile and patch entity types, and a spawn egg
 * under the "wukong" namespace through deferred registers. register must be called with the mod
 * event bus. It attaches both registers, adds the boss to BossRoster, supplies the boss attributes
 * and puts the egg in the mod's creative tab. The RegistryObject handles resolve only after
 * registration, so calls such as PATCH.get() in the patch spawn must come later.
 */
package com.elneren.wukong.boss.violetspider;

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
 * Everything the spider brings with it: its entities and the spawn egg.
 */
public final class VioletSpiderRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss hitbox is 3.2 wide by 3.0 tall.
     */
    public static final RegistryObject<EntityType<VioletSpiderEntity>> BOSS = ENTITIES.register(
            "violet_spider",
            () -> EntityType.Builder.<VioletSpiderEntity>m_20704_(VioletSpiderEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.2F, 3.0F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("violet_spider"));

    /**
     * The shot and the missile are built with identical settings and differ only in class and
     * name.
     */
    public static final RegistryObject<EntityType<VioletSpiderShotEntity>> SHOT = ENTITIES.register(
            "violet_spider_shot",
            () -> EntityType.Builder.<VioletSpiderShotEntity>m_20704_(VioletSpiderShotEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("violet_spider_shot"));

    public static final RegistryObject<EntityType<VioletSpiderMissileEntity>> MISSILE = ENTITIES.register(
            "violet_spider_missile",
            () -> EntityType.Builder.<VioletSpiderMissileEntity>m_20704_(VioletSpiderMissileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("violet_spider_missile"));

    /**
     * The patch hitbox is a small 0.5 by 0.2, and the area the patch acts on comes from its synced
     * radius.
     */
    public static final RegistryObject<EntityType<VioletSpiderPatchEntity>> PATCH = ENTITIES.register(
            "violet_spider_patch",
            () -> EntityType.Builder.<VioletSpiderPatchEntity>m_20704_(VioletSpiderPatchEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.2F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20719_()
                    .m_20712_("violet_spider_patch"));

    /**
     * The two colour values are the egg's primary and secondary colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "violet_spider_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xE8DCD4, 0x5A1A3A, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(4, 45, BOSS);
        // Attributes are supplied only for the boss, since the other three types are not living
        // entities.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), VioletSpiderEntity.createAttributes().m_22265_()));
        // The egg goes in the mod's creative tab.
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Tab keys are compared by reference, so the egg is added only to the mod's own tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * The constructor is private because the class only holds static registrations.
     */
    private VioletSpiderRegistry() {
    }
}
