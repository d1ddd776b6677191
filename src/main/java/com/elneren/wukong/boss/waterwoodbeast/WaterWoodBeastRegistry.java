/*
 * Registers the Water/Wood Beast's boss entity type, its four MISC helper entity types, a spray
 * particle type and a spawn egg under the "wukong" namespace. register attaches the three deferred
 * registers to the mod event bus, adds the boss to BossRoster, and adds listeners that supply the
 * boss's attributes and put the egg in the mod's creative tab. The particle entry hands back the
 * SPRAY instance held by WaterWoodBeastSplashEntity instead of building a new one, so the registry
 * and the effect code share one object.
 */
package com.elneren.wukong.boss.waterwoodbeast;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.core.particles.ParticleType;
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
 * Entity, item and particle registration for the Water/Wood Beast.
 */
public final class WaterWoodBeastRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
        DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "wukong");

    /**
     * The supplier returns the existing static SPRAY object, so code that emits
     * WaterWoodBeastSplashEntity.SPRAY uses the very instance registered under
     * "water_wood_beast_spray".
     */
    public static final RegistryObject<ParticleType<?>> SPRAY = PARTICLES.register("water_wood_beast_spray",
        () -> WaterWoodBeastSplashEntity.SPRAY);

    public static final RegistryObject<EntityType<WaterWoodBeastEntity>> BOSS = ENTITIES.register(
        "water_wood_beast",
        () -> EntityType.Builder.<WaterWoodBeastEntity>m_20704_(WaterWoodBeastEntity::new, MobCategory.MONSTER)
            .m_20699_(3.0F, 3.6F)
            .m_20702_(10)
            .m_20712_("water_wood_beast"));

    /**
     * The registry path is "water_wood_beast_lake" although the class is named for a pond, and
     * editing this string changes the entity's id.
     */
    public static final RegistryObject<EntityType<WaterWoodBeastPondEntity>> POND = ENTITIES.register(
        "water_wood_beast_lake",
        () -> EntityType.Builder.<WaterWoodBeastPondEntity>m_20704_(WaterWoodBeastPondEntity::new, MobCategory.MISC)
            .m_20699_(0.5F, 0.2F)
            .m_20719_()
            .m_20716_()
            .m_20702_(10)
            .m_20717_(20)
            .m_20712_("water_wood_beast_lake"));

    /**
     * Uses the same builder chain as POND, registered under "water_wood_beast_churning_water" for
     * WaterWoodBeastSwirlEntity.
     */
    public static final RegistryObject<EntityType<WaterWoodBeastSwirlEntity>> SWIRL = ENTITIES.register(
        "water_wood_beast_churning_water",
        () -> EntityType.Builder.<WaterWoodBeastSwirlEntity>m_20704_(WaterWoodBeastSwirlEntity::new, MobCategory.MISC)
            .m_20699_(0.5F, 0.2F)
            .m_20719_()
            .m_20716_()
            .m_20702_(10)
            .m_20717_(20)
            .m_20712_("water_wood_beast_churning_water"));

    public static final RegistryObject<EntityType<WaterWoodBeastWaveEntity>> WAVE = ENTITIES.register(
        "water_wood_beast_wave",
        () -> EntityType.Builder.<WaterWoodBeastWaveEntity>m_20704_(WaterWoodBeastWaveEntity::new, MobCategory.MISC)
            .m_20699_(0.5F, 0.5F)
            .m_20719_()
            .m_20716_()
            .m_20702_(10)
            .m_20717_(20)
            .m_20712_("water_wood_beast_wave"));

    public static final RegistryObject<EntityType<WaterWoodBeastSplashEntity>> SPLASH = ENTITIES.register(
        "water_wood_beast_splash",
        () -> EntityType.Builder.<WaterWoodBeastSplashEntity>m_20704_(WaterWoodBeastSplashEntity::new, MobCategory.MISC)
            .m_20699_(0.5F, 0.5F)
            .m_20719_()
            .m_20716_()
            .m_20702_(10)
            .m_20717_(20)
            .m_20712_("water_wood_beast_splash"));

    /**
     * The egg is given the RegistryObject BOSS rather than BOSS.get(), so it can be built before
     * the entity type resolves; the two ints are its base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
        "water_wood_beast_spawn_egg",
        () -> new ForgeSpawnEggItem(BOSS, 0xB2AB96, 0x7AA03A,
            new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        PARTICLES.register(modBus);
        BossRoster.add(6, 20, BOSS);
        // Supplies the attribute set from WaterWoodBeastEntity.createAttributes for the boss type;
        // BOSS.get() is only called when the event fires, after entity registration has filled
        // BOSS.
        modBus.addListener((EntityAttributeCreationEvent event) ->
            event.put(BOSS.get(), WaterWoodBeastEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The == comparison works because ResourceKey instances are interned; the egg goes
            // only into WUKONG_TAB and into no other tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * The class holds only static members and is never instantiated.
     */
    private WaterWoodBeastRegistry() {
    }
}
