/*
 * Declares, under the "wukong" namespace, the entity types of the Quick as Fire / Fast as Wind
 * fight and its spawn egg, and wires them to the mod event bus. register() must be called with
 * that bus. It attaches both deferred registers, adds the boss to BossRoster, supplies attributes
 * for three of the types and puts the egg in the mod's creative tab. The RegistryObject fields
 * resolve only after registration, so their get() is called inside listeners and factory lambdas
 * rather than when the class loads.
 */
package com.elneren.wukong.boss.quickasfire;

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
 * Entity types, spawn egg and attributes for the Quick as Fire / Fast as Wind fight.
 */
public final class QuickAsFireRegistry {

    /**
     * Holds only static registrations and is never instantiated.
     */
    private QuickAsFireRegistry() {}

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Registry names. The helper types below reuse ID with a suffix, giving names such as
     * quick_as_fire_flame and quick_as_fire_husk.
     */
    public static final String ID      = "quick_as_fire";
    public static final String WIND_ID = "fast_as_wind";

    public static final RegistryObject<EntityType<QuickAsFireEntity>> BOSS =
            ENTITIES.register(ID, () -> EntityType.Builder.<QuickAsFireEntity>m_20704_(
                            QuickAsFireEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.6f, 2.6f)
                    .m_20719_()               // fire immune
                    .m_20702_(10)
                    .m_20712_(ID));

    /**
     * Unlike BOSS and the helper types, Fast as Wind is built without the fire-immune call.
     */
    public static final RegistryObject<EntityType<QuickAsFireWindEntity>> WIND =
            ENTITIES.register(WIND_ID, () -> EntityType.Builder.<QuickAsFireWindEntity>m_20704_(
                            QuickAsFireWindEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.2f, 2.6f)
                    .m_20702_(10)
                    .m_20712_(WIND_ID));

    /** The flame. */
    public static final RegistryObject<EntityType<QuickAsFireFlameEntity>> FLAME =
            ENTITIES.register(ID + "_flame", () -> EntityType.Builder.<QuickAsFireFlameEntity>m_20704_(
                            QuickAsFireFlameEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 0.5f)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20712_(ID + "_flame"));

    /** The gust. */
    public static final RegistryObject<EntityType<QuickAsFireGustEntity>> GUST =
            ENTITIES.register(ID + "_gust", () -> EntityType.Builder.<QuickAsFireGustEntity>m_20704_(
                            QuickAsFireGustEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(ID + "_gust"));

    /** The tornado. */
    public static final RegistryObject<EntityType<QuickAsFireTornadoEntity>> TORNADO =
            ENTITIES.register(ID + "_tornado", () -> EntityType.Builder.<QuickAsFireTornadoEntity>m_20704_(
                            QuickAsFireTornadoEntity::new, MobCategory.MISC)
                    .m_20699_(1.4f, 3.0f)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(5)
                    .m_20712_(ID + "_tornado"));

    /** The body Quick as Fire leaves behind. */
    public static final RegistryObject<EntityType<QuickAsFireHuskEntity>> HUSK =
            ENTITIES.register(ID + "_husk", () -> EntityType.Builder.<QuickAsFireHuskEntity>m_20704_(
                            QuickAsFireHuskEntity::new, MobCategory.MISC)
                    .m_20699_(2.6f, 2.6f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_(ID + "_husk"));

    /**
     * The egg is given the BOSS RegistryObject rather than the type itself, so the type is
     * resolved only once registration has run. The two hex values are its colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xA73AAC, 0xF0641C, new Item.Properties()));

    public static void register(IEventBus modBus) {
        // Both registers must be attached before the bus fires registration, or the
        // RegistryObjects above never resolve.
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        BossRoster.add(5, 25, BOSS);

        modBus.addListener((EntityAttributeCreationEvent e) -> {
            // Each put builds its attribute set from that class's createAttributes(). The flame,
            // gust and tornado types get none here.
            e.put(BOSS.get(), QuickAsFireEntity.createAttributes().m_22265_());
            e.put(WIND.get(), QuickAsFireWindEntity.createAttributes().m_22265_());
            // Living entities cannot spawn without attributes.
            e.put(HUSK.get(), QuickAsFireHuskEntity.createAttributes().m_22265_());
        });

        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Compares tab keys by reference and adds the egg only to the mod's own tab.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }
}
