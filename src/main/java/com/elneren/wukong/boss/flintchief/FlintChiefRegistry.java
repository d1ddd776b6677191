/*
 * Declares the Flint Chief's five entity types and its spawn egg in two deferred registers under
 * the wukong namespace, each registry name built from ID plus a suffix. Nothing reaches the game
 * until register(modBus) attaches both registers to the mod bus. The same call adds the boss to
 * BossRoster and hooks two listeners: one gives the boss type its attributes, the other puts the
 * egg in the Wukong tab. The RegistryObject fields stay empty until the registry events fire, so
 * their get() is only called inside those later listeners.
 */
package com.elneren.wukong.boss.flintchief;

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
 * Registers the Flint Chief's entities and spawn egg.
 */
public final class FlintChiefRegistry {

    /**
     * The boss id; the registry names here derive from it.
     */
    public static final String ID = "flint_chief";

    /**
     * Entries added here only become real entity types once ENTITIES.register(modBus) has run and
     * the entity registry event fires.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    /**
     * The egg's factory is handed BOSS itself rather than its value, so the item can be built
     * without the entity type having to resolve first.
     */
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** The boss itself. */
    public static final RegistryObject<EntityType<FlintChiefEntity>> BOSS = ENTITIES.register(ID,
        () -> EntityType.Builder.<FlintChiefEntity>m_20704_(FlintChiefEntity::new, MobCategory.MONSTER)
            .m_20699_(4.0F, 6.5F)
            .m_20719_()
            .m_20702_(12)
            .m_20712_(ID));

    /** A hitbox part of the boss; its type's factory makes none. */
    public static final RegistryObject<EntityType<FlintChiefPart>> PART = ENTITIES.register(ID + "_part",
        () -> EntityType.Builder.<FlintChiefPart>m_20704_((type, level) -> null, MobCategory.MISC)
            .m_20699_(1.0F, 1.0F)
            .m_20719_()
            .m_20698_()
            .m_20716_()
            .m_20702_(0)
            .m_20712_(ID + "_part"));

    /** A lobbed ember. */
    public static final RegistryObject<EntityType<FlintChiefLavaGlob>> LAVA_GLOB = ENTITIES.register(ID + "_lava_glob",
        () -> EntityType.Builder.<FlintChiefLavaGlob>m_20704_(FlintChiefLavaGlob::new, MobCategory.MISC)
            .m_20699_(0.6F, 0.6F)
            .m_20719_()
            .m_20698_()
            .m_20702_(10)
            .m_20717_(1)
            .m_20712_(ID + "_lava_glob"));

    /** A burning patch of ground. */
    public static final RegistryObject<EntityType<FlintChiefLavaPool>> LAVA_POOL = ENTITIES.register(ID + "_lava_pool",
        () -> EntityType.Builder.<FlintChiefLavaPool>m_20704_(FlintChiefLavaPool::new, MobCategory.MISC)
            .m_20699_(2.0F, 0.3F)
            .m_20719_()
            .m_20698_()
            .m_20716_()
            .m_20702_(10)
            .m_20717_(20)
            .m_20712_(ID + "_lava_pool"));

    /** An eruption pillar. */
    public static final RegistryObject<EntityType<FlintChiefEruption>> ERUPTION = ENTITIES.register(ID + "_eruption",
        () -> EntityType.Builder.<FlintChiefEruption>m_20704_(FlintChiefEruption::new, MobCategory.MISC)
            .m_20699_(1.0F, 0.5F)
            .m_20719_()
            .m_20698_()
            .m_20716_()
            .m_20702_(10)
            .m_20717_(20)
            .m_20712_(ID + "_eruption"));

    /** Its spawn egg, filed under the Wukong tab. */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
        () -> new ForgeSpawnEggItem(BOSS, 0x3A2420, 0xE0461C, new Item.Properties()));

    /** Wires the entity types, the spawn egg and the boss into the shared roster. */
    public static void register(IEventBus modBus) {
        // Both registers must be attached while the mod is loading; otherwise every RegistryObject
        // here stays empty and its get() throws.
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // BOSS is handed over unresolved, because its entity type does not exist yet at this
        // point.
        BossRoster.add(5, 30, BOSS);

        // The boss type gets its attribute set from FlintChiefEntity.createAttributes() on this
        // event; Forge expects living entity types to have one before any can be created.
        modBus.addListener((EntityAttributeCreationEvent event) ->
            event.put(BOSS.get(), FlintChiefEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Every tab's build event reaches this listener; only the Wukong tab gets the egg.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Static-only holder; never instantiated.
     */
    private FlintChiefRegistry() {}
}
