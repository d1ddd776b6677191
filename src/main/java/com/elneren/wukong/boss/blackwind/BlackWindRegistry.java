/*
 * Registers the boss, four effect entity types and a spawn egg under the wukong namespace, then
 * attaches them to the mod event bus. register must be called once with the mod bus: it hands over
 * both deferred registers, enrols the boss in the roster and adds listeners for attributes and the
 * creative tab. Each RegistryObject resolves only after its register has fired, so get() is used
 * only inside suppliers and event listeners. The effect types are fire immune, unsaved and not
 * summonable, with small boxes and their own tracking ranges and update intervals.
 */
package com.elneren.wukong.boss.blackwind;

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
 * The Black Wind King's registrations: the boss, his effect entities and his spawn egg.
 */
public final class BlackWindRegistry {

    /**
     * Both registers share the wukong namespace, and no entry exists until register passes them to
     * the mod bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * A 1.7 by 3.0 block hitbox in the monster category, tracked by clients within 10 chunks;
     * unlike the effect types it is saved and may be summoned.
     */
    public static final RegistryObject<EntityType<BlackWindKingEntity>> BOSS = ENTITIES.register(
            "black_wind_king",
            () -> EntityType.Builder.m_20704_(BlackWindKingEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.7f, 3.0f)
                    .m_20702_(10)
                    .m_20712_("black_wind_king"));

    /** The black wind turned into steel: the rushing and orbiting blades. */
    public static final RegistryObject<EntityType<BlackWindBladeEntity>> BLADE = ENTITIES.register(
            "black_wind_king_blade",
            () -> EntityType.Builder.<BlackWindBladeEntity>m_20704_(BlackWindBladeEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 2.0f)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("black_wind_king_blade"));

    /** The gourd's vortex: a marked ring that circles and then bursts. */
    public static final RegistryObject<EntityType<BlackWindVortexEntity>> VORTEX = ENTITIES.register(
            "black_wind_king_vortex",
            () -> EntityType.Builder.<BlackWindVortexEntity>m_20704_(BlackWindVortexEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(10)
                    .m_20712_("black_wind_king_vortex"));

    /** The breath of black wind: a sweeping fan with a fixed position. */
    public static final RegistryObject<EntityType<BlackWindBreathEntity>> BREATH = ENTITIES.register(
            "black_wind_king_breath",
            () -> EntityType.Builder.<BlackWindBreathEntity>m_20704_(BlackWindBreathEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(8)
                    .m_20717_(10)
                    .m_20712_("black_wind_king_breath"));

    /** A standing double of the king that dissolves after a short while. */
    public static final RegistryObject<EntityType<BlackWindAfterimageEntity>> AFTERIMAGE = ENTITIES.register(
            "black_wind_king_afterimage",
            () -> EntityType.Builder.<BlackWindAfterimageEntity>m_20704_(BlackWindAfterimageEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 2.5f)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(8)
                    .m_20717_(20)
                    .m_20712_("black_wind_king_afterimage"));

    /**
     * The two ints are the egg's base and spot colours as RGB. The egg takes the BOSS registry
     * object rather than a type, because the type is not yet built when this supplier is declared.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "black_wind_king_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xC48A70, 0x9A1C15, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // Enrols the boss type with BossRoster, passing 1 and 80 as they stand.
        BossRoster.add(1, 80, BOSS);

        // Each LivingEntity type needs default attributes supplied in this event, and they are
        // built here, when BOSS has already resolved.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), BlackWindKingEntity.createAttributes().m_22265_()));
        modBus.addListener(
                (BuildCreativeModeTabContentsEvent event) -> {
                    // Only the mod's own tab gets the egg; build events for every other tab are
                    // passed by.
                    if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                        event.accept(SPAWN_EGG);
                    }
                });
    }

    private BlackWindRegistry() {}
}
