/*
 * Registers the boss's entity types and its spawn egg under the "wukong" namespace, and wires them
 * into the game once a mod event bus is supplied. Each entity type is declared as a lazy supplier,
 * so nothing is built until the deferred registers attached in register() fire. register() has to
 * run before any RegistryObject here is dereferenced with get(). It then adds the boss to
 * BossRoster, gives attribute sets to the boss and the King, and places the egg in the mod's
 * creative tab.
 */
package com.elneren.wukong.boss.secondprince;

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

/** Registration for Boss 2 entities and eggs. */
public final class SecondPrinceRegistry {

    /**
     * Entries added to this register are only queued; they reach the game after register(modBus)
     * attaches it.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    /**
     * The egg item is queued here in the same way as the entity types.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * This is the base registry name. Every other type appends a suffix, giving names such as
     * "second_prince_of_flowing_sands_king", and that same string is passed to each builder's last
     * call.
     */
    public static final String ID = "second_prince_of_flowing_sands";

    /**
     * This is the main boss, in the MONSTER category. The spawn egg, BossRoster and the attribute
     * listener all refer to it.
     */
    public static final RegistryObject<EntityType<SecondPrinceEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.<SecondPrinceEntity>m_20704_(SecondPrinceEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.9F, 3.4F)
                    .m_20702_(10)
                    .m_20712_(ID));

    /**
     * The King uses the same builder chain as BOSS with its own numbers, and it is the other type
     * that receives attributes in register().
     */
    public static final RegistryObject<EntityType<SecondPrinceKingEntity>> KING = ENTITIES.register(ID + "_king",
            () -> EntityType.Builder.<SecondPrinceKingEntity>m_20704_(SecondPrinceKingEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 1.45F)
                    .m_20702_(10)
                    .m_20712_(ID + "_king"));

    /**
     * The pillar is a MISC type whose chain has one more call than the boss's. The wave shatters
     * pillars whose owner matches it.
     */
    public static final RegistryObject<EntityType<SecondPrincePillarEntity>> PILLAR = ENTITIES.register(ID + "_pillar",
            () -> EntityType.Builder.<SecondPrincePillarEntity>m_20704_(SecondPrincePillarEntity::new, MobCategory.MISC)
                    .m_20699_(1.2F, 6.0F)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_(ID + "_pillar"));

    /**
     * SecondPrinceStoneEntity.toss creates stones through STONE.get(), so a toss only works after
     * registration.
     */
    public static final RegistryObject<EntityType<SecondPrinceStoneEntity>> STONE = ENTITIES.register(ID + "_stone",
            () -> EntityType.Builder.<SecondPrinceStoneEntity>m_20704_(SecondPrinceStoneEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20712_(ID + "_stone"));

    /**
     * The mace's builder chain has the same shape as the pillar's but different numbers.
     */
    public static final RegistryObject<EntityType<SecondPrinceMaceEntity>> MACE = ENTITIES.register(ID + "_mace",
            () -> EntityType.Builder.<SecondPrinceMaceEntity>m_20704_(SecondPrinceMaceEntity::new, MobCategory.MISC)
                    .m_20699_(1.2F, 1.2F)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(ID + "_mace"));

    /**
     * The gust's builder chain has the same shape and numbers as the wave's.
     */
    public static final RegistryObject<EntityType<SecondPrinceGustEntity>> GUST = ENTITIES.register(ID + "_gust",
            () -> EntityType.Builder.<SecondPrinceGustEntity>m_20704_(SecondPrinceGustEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(ID + "_gust"));

    /**
     * SecondPrinceWaveEntity.send creates waves through WAVE.get().
     */
    public static final RegistryObject<EntityType<SecondPrinceWaveEntity>> WAVE = ENTITIES.register(ID + "_wave",
            () -> EntityType.Builder.<SecondPrinceWaveEntity>m_20704_(SecondPrinceWaveEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(ID + "_wave"));

    /**
     * The egg takes the BOSS RegistryObject itself rather than its value, so building the item
     * never needs the entity type to exist yet. The two hex values are the egg's base and spot
     * colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x4A3A30, 0xC9A04A, new Item.Properties()));

    /**
     * Call this once with the mod event bus. Attaching the registers first makes the entries exist
     * before either listener calls get().
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // The RegistryObject is handed over unresolved, so the roster can call get() later.
        BossRoster.add(2, 10, BOSS);

        // Only BOSS and KING receive attribute sets here, each built from its class's
        // createAttributes().
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(BOSS.get(), SecondPrinceEntity.createAttributes().m_22265_());
            event.put(KING.get(), SecondPrinceKingEntity.createAttributes().m_22265_());
        });

        // The egg is added only when the tab being filled is the mod's own tab, and other tabs are
        // left unchanged.
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * This holder of static members is never instantiated.
     */
    private SecondPrinceRegistry() {
    }
}
