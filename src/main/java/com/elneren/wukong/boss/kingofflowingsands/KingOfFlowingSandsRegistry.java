/*
 * Registers the King of Flowing Sands boss, his son and five more entity types, plus a spawn egg
 * for the boss, all under the "wukong" namespace. Every entry is created lazily through deferred
 * registers, so each RegistryObject resolves only after Forge fires its registry events.
 * register(modBus) attaches both registers to the mod bus, enters the boss into the roster, and
 * adds listeners that supply default attributes and fill the mod's creative tab; it is the only
 * place these fields get wired up.
 */
package com.elneren.wukong.boss.kingofflowingsands;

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

/** Mod-bus registration for the King of Flowing Sands and his entities. */
public final class KingOfFlowingSandsRegistry {

    /**
     * Entity types wait here until register attaches this to the mod bus; calling get() on any
     * entry before then throws.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Base name for every entry: the rest append a suffix, giving ids such as
     * "wukong:king_of_flowing_sands_son".
     */
    public static final String ID = "king_of_flowing_sands";

    /**
     * The supplier runs only when the entity registry event fires, not when this class loads.
     */
    public static final RegistryObject<EntityType<KingOfFlowingSandsEntity>> BOSS =
            ENTITIES.register(ID, () -> EntityType.Builder.m_20704_(KingOfFlowingSandsEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 1.45F)
                    .m_20702_(10).m_20712_(ID));

    public static final RegistryObject<EntityType<KingOfFlowingSandsSonEntity>> SON =
            ENTITIES.register(ID + "_son", () -> EntityType.Builder.m_20704_(KingOfFlowingSandsSonEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.9F, 3.4F)
                    .m_20702_(10).m_20712_(ID + "_son"));

    /** The sand pillar he raises. */
    public static final RegistryObject<EntityType<KingOfFlowingSandsPillarEntity>> PILLAR =
            ENTITIES.register(ID + "_pillar", () -> EntityType.Builder
                    .<KingOfFlowingSandsPillarEntity>m_20704_(KingOfFlowingSandsPillarEntity::new, MobCategory.MISC)
                    .m_20699_(KingOfFlowingSandsPillarEntity.WIDTH, KingOfFlowingSandsPillarEntity.HEIGHT)
                    .m_20719_().m_20702_(10).m_20717_(20).m_20712_(ID + "_pillar"));

    /** The stone he throws. */
    public static final RegistryObject<EntityType<KingOfFlowingSandsStoneEntity>> STONE =
            ENTITIES.register(ID + "_stone", () -> EntityType.Builder
                    .<KingOfFlowingSandsStoneEntity>m_20704_(KingOfFlowingSandsStoneEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(8).m_20717_(2).m_20712_(ID + "_stone"));

    /** The sand mace. */
    public static final RegistryObject<EntityType<KingOfFlowingSandsMaceEntity>> MACE =
            ENTITIES.register(ID + "_mace", () -> EntityType.Builder
                    .<KingOfFlowingSandsMaceEntity>m_20704_(KingOfFlowingSandsMaceEntity::new, MobCategory.MISC)
                    .m_20699_(1.2F, 1.2F)
                    .m_20719_().m_20702_(8).m_20717_(1).m_20712_(ID + "_mace"));

    /** The sand gust projectile. */
    public static final RegistryObject<EntityType<KingOfFlowingSandsGustEntity>> GUST =
            ENTITIES.register(ID + "_gust", () -> EntityType.Builder
                    .<KingOfFlowingSandsGustEntity>m_20704_(KingOfFlowingSandsGustEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20719_()
                    .m_20702_(8).m_20717_(1).m_20712_(ID + "_gust"));

    /** The sand wave. */
    public static final RegistryObject<EntityType<KingOfFlowingSandsWaveEntity>> WAVE =
            ENTITIES.register(ID + "_wave", () -> EntityType.Builder
                    .<KingOfFlowingSandsWaveEntity>m_20704_(KingOfFlowingSandsWaveEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20719_()
                    .m_20702_(8).m_20717_(1).m_20712_(ID + "_wave"));

    /**
     * Given the RegistryObject rather than BOSS.get(), since the boss type does not exist yet when
     * the item is created.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xC99A84, 0xB02A22, new Item.Properties()));

    /**
     * Call during mod setup, before the mod bus posts its registry events, or none of these
     * entries will be registered.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Passes the RegistryObject, not its value, because the entity type is still unregistered
        // at this point.
        BossRoster.add(2, 40, BOSS);
        // Only BOSS and SON get default attributes; the pillar and the other entries are
        // registered without any.
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(BOSS.get(), KingOfFlowingSandsEntity.createAttributes().m_22265_());
            event.put(SON.get(), KingOfFlowingSandsSonEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Identity comparison works because resource keys are interned, so equal keys are the
            // same instance.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) event.accept(SPAWN_EGG);
        });
    }

    /**
     * Never instantiated; the class only holds static registry fields.
     */
    private KingOfFlowingSandsRegistry() {}
}
