/*
 * Declares the boss entity type, four effect entity types that share one builder through effect(),
 * and a spawn egg, all in deferred registers under the wukong namespace. register() must be given
 * the mod event bus. It attaches both registers, adds the boss to BossRoster, supplies the boss's
 * attributes when attribute creation fires, and puts the egg into the mod's creative tab.
 */
package com.elneren.wukong.boss.kangjinstar;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.Entity;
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

public final class KangJinStarRegistry {

    /**
     * These registers only take effect once register() attaches them to the mod bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<KangJinStarEntity>> BOSS = ENTITIES.register("kang_jin_star",
            () -> EntityType.Builder.<KangJinStarEntity>m_20704_(KangJinStarEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 2.2F)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("kang_jin_star"));

    public static final RegistryObject<EntityType<KangJinStarSpearEntity>> SPEAR = effect("kang_jin_star_spear",
            KangJinStarSpearEntity::new);

    /** Lightning mark: strikes when its fuse runs out. */
    public static final RegistryObject<EntityType<KangJinStarBoltEntity>> BOLT = effect("kang_jin_star_bolt",
            KangJinStarBoltEntity::new);

    /** Lightning orbs circling her until launched. */
    public static final RegistryObject<EntityType<KangJinStarOrbEntity>> ORB = effect("kang_jin_star_orb",
            KangJinStarOrbEntity::new);

    public static final RegistryObject<EntityType<KangJinStarWaveEntity>> WAVE = effect("kang_jin_star_wave",
            KangJinStarWaveEntity::new);

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("kang_jin_star_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xb02a2c, 0xe8f2ff, new Item.Properties()));

    /**
     * Shared builder for the effect entities: each is a MISC type with a 0.5-block box and the
     * same tracking settings, built under the given name.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> effect(String name, EntityType.EntityFactory<T> factory) {
        return ENTITIES.register(name, () -> EntityType.Builder.<T>m_20704_(factory, MobCategory.MISC)
                .m_20699_(0.5F, 0.5F)
                .m_20719_()
                .m_20716_()
                .m_20702_(10)
                .m_20717_(1)
                .m_20712_(name));
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 22, BOSS);

        // Gives BOSS the attribute set built from createAttributes() when the attribute creation
        // event fires.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), KangJinStarEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg is added only to the mod's own tab; other tabs are skipped.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey())
                event.accept(SPAWN_EGG);
        });
    }

    private KangJinStarRegistry() {}
}
