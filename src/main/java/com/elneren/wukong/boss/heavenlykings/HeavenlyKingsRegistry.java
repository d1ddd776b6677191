/*
 * Declares the entity types and spawn egg item of the Four Heavenly Kings fight in two Forge
 * deferred registers under the "wukong" namespace. Each registry path is ID plus a suffix, and the
 * same string is handed to the builder's m_20712_. register(modBus) attaches both registers to the
 * mod bus, adds the boss to BossRoster, and hooks attribute creation and creative tab filling. The
 * RegistryObjects are only usable through get() after Forge has run these registers, which the
 * note's pluck and the wave's spawn both rely on.
 */
package com.elneren.wukong.boss.heavenlykings;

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

/** Entities, spawn egg, and roster entry for the Four Heavenly Kings. */
public final class HeavenlyKingsRegistry {
    /**
     * Prefix shared by every registry path here, for example "four_heavenly_kings_note".
     */
    public static final String ID = "four_heavenly_kings";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(
            ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
            ForgeRegistries.ITEMS, "wukong");

    /**
     * Boss type, also the type that the spawn egg creates.
     */
    public static final RegistryObject<EntityType<HeavenlyKingsEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.m_20704_(HeavenlyKingsEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 2.4F).m_20719_().m_20716_().m_20702_(12).m_20712_(ID));
    public static final RegistryObject<EntityType<HeavenlyKingsMonkeyEntity>> MONKEY = ENTITIES.register(ID + "_monkey",
            () -> EntityType.Builder.m_20704_(HeavenlyKingsMonkeyEntity::new, MobCategory.MISC)
                    .m_20699_(2.4F, 6.0F).m_20719_().m_20716_().m_20702_(12)
                    .m_20717_(1).m_20712_(ID + "_monkey"));
    /**
     * Four king types share the HeavenlyKingEntity class and one builder. They differ only by
     * path.
     */
    public static final RegistryObject<EntityType<HeavenlyKingEntity>> DHRITARASHTRA = king("dhritarashtra");
    public static final RegistryObject<EntityType<HeavenlyKingEntity>> VIRUDHAKA = king("virudhaka");
    public static final RegistryObject<EntityType<HeavenlyKingEntity>> VIRUPAKSHA = king("virupaksha");
    public static final RegistryObject<EntityType<HeavenlyKingEntity>> VAISHRAVANA = king("vaishravana");
    /**
     * Jiao, note and wave get no attributes in the listener below, unlike the six types listed
     * there.
     */
    public static final RegistryObject<EntityType<HeavenlyKingsJiaoEntity>> JIAO = ENTITIES.register(ID + "_jiao",
            () -> EntityType.Builder.m_20704_(HeavenlyKingsJiaoEntity::new, MobCategory.MISC)
                    .m_20699_(1.6F, 1.6F).m_20719_().m_20716_().m_20702_(12)
                    .m_20717_(1).m_20712_(ID + "_jiao"));
    public static final RegistryObject<EntityType<HeavenlyKingsNoteEntity>> NOTE = ENTITIES.register(ID + "_note",
            () -> EntityType.Builder.<HeavenlyKingsNoteEntity>m_20704_(HeavenlyKingsNoteEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F).m_20719_().m_20716_().m_20702_(10)
                    .m_20717_(1).m_20712_(ID + "_note"));
    public static final RegistryObject<EntityType<HeavenlyKingsWaveEntity>> WAVE = ENTITIES.register(ID + "_wave",
            () -> EntityType.Builder.<HeavenlyKingsWaveEntity>m_20704_(HeavenlyKingsWaveEntity::new, MobCategory.MISC)
                    .m_20699_(0.2F, 0.2F).m_20719_().m_20716_().m_20702_(12)
                    .m_20717_(2).m_20712_(ID + "_wave"));

    /**
     * Spawn egg for BOSS with two colour values. It is only added to the mod's own creative tab.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x2E5866, 0xC9A44A, new Item.Properties()));

    /**
     * Registers "four_heavenly_kings_" + name. The lambda captures path, so each king keeps its
     * own id.
     */
    private static RegistryObject<EntityType<HeavenlyKingEntity>> king(String name) {
        String path = ID + "_" + name;
        return ENTITIES.register(path,
                () -> EntityType.Builder.m_20704_(HeavenlyKingEntity::new, MobCategory.MONSTER)
                        .m_20699_(1.8F, 6.4F).m_20719_().m_20716_().m_20702_(12)
                        .m_20712_(path));
    }

    /**
     * Must be given the mod event bus. Without it nothing here is registered and every get()
     * fails.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(6, 105, BOSS);

        // Supplies attribute sets for the boss, the monkey and the four kings, each king using the
        // same createAttributes.
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(BOSS.get(), HeavenlyKingsEntity.createAttributes().m_22265_());
            event.put(MONKEY.get(), HeavenlyKingsMonkeyEntity.createAttributes().m_22265_());
            event.put(DHRITARASHTRA.get(), HeavenlyKingEntity.createAttributes().m_22265_());
            event.put(VIRUDHAKA.get(), HeavenlyKingEntity.createAttributes().m_22265_());
            event.put(VIRUPAKSHA.get(), HeavenlyKingEntity.createAttributes().m_22265_());
            event.put(VAISHRAVANA.get(), HeavenlyKingEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Compares tab keys so the egg is added to the WUKONG_TAB only.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * A static holder that is never instantiated.
     */
    private HeavenlyKingsRegistry() {
    }
}
