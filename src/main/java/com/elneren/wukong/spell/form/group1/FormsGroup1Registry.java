/*
 * Declares the first form group's entity types in one deferred register bound to the "wukong"
 * namespace. Each builder runs inside a supplier, so no type is built until register(modBus) has
 * attached ENTITIES to the mod bus and registration takes place. The four RegistryObject fields
 * are the handles the rest of the mod uses to reach the built types.
 */
package com.elneren.wukong.spell.form.group1;

import com.elneren.wukong.spell.form.hoarfrost.HoarfrostIceSheetEntity;
import com.elneren.wukong.spell.form.hoarfrost.HoarfrostSnowballEntity;
import com.elneren.wukong.spell.form.umbralabyss.UmbralQiEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity types of the first form group.
 */
public final class FormsGroup1Registry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final RegistryObject<EntityType<UmbralQiEntity>> UMBRAL_QI = ENTITIES.register("umbral_abyss_qi",
            () -> EntityType.Builder.<UmbralQiEntity>m_20704_(UmbralQiEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f).m_20702_(8).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("umbral_abyss_qi"));

    /**
     * Its size pair is 1.0 by 0.2, a flat shape unlike the cubic sizes of the other three types.
     */
    public static final RegistryObject<EntityType<HoarfrostIceSheetEntity>> HOARFROST_ICE = ENTITIES.register(
            "hoarfrost_ice_sheet",
            () -> EntityType.Builder.<HoarfrostIceSheetEntity>m_20704_(HoarfrostIceSheetEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 0.2f).m_20702_(10).m_20717_(20).m_20716_().m_20719_()
                    .m_20712_("hoarfrost_ice_sheet"));

    /**
     * Two of the four types use HoarfrostSnowballEntity::new. They differ only in their builder
     * arguments and registry name, for example 0.4 against 1.4 in both size values.
     */
    public static final RegistryObject<EntityType<HoarfrostSnowballEntity>> HOARFROST_SNOWBALL = ENTITIES.register(
            "hoarfrost_snowball",
            () -> EntityType.Builder.<HoarfrostSnowballEntity>m_20704_(HoarfrostSnowballEntity::new,
                            MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f).m_20702_(6).m_20717_(2).m_20716_()
                    .m_20712_("hoarfrost_snowball"));

    /**
     * Unlike the ordinary snowball, this one passes 8 and 1 to m_20702_ and m_20717_, the same
     * numbers UMBRAL_QI uses.
     */
    public static final RegistryObject<EntityType<HoarfrostSnowballEntity>> HOARFROST_GIANT_SNOWBALL = ENTITIES.register(
            "hoarfrost_giant_snowball",
            () -> EntityType.Builder.<HoarfrostSnowballEntity>m_20704_(HoarfrostSnowballEntity::new,
                            MobCategory.MISC)
                    .m_20699_(1.4f, 1.4f).m_20702_(8).m_20717_(1).m_20716_()
                    .m_20712_("hoarfrost_giant_snowball"));

    /**
     * Must be called with the mod's event bus, or none of these types are registered and their
     * RegistryObjects never resolve.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }

    private FormsGroup1Registry() {
    }
}
