/*
 * Declares the worm's entity types and spawn egg in two deferred registers under the wukong
 * namespace. register attaches them and two event listeners to the mod bus. The static
 * RegistryObjects only resolve after registration, so other code calls get() on them at run time,
 * as ElderAmourwormPoolEntity.spread does with POOL. Boss attributes and the egg's creative tab
 * listing come in through mod bus events rather than being set directly.
 */
package com.elneren.wukong.boss.elderamourworm;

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
 * Entity types and the spawn egg of the Elder Amourworm, plus its {@link BossRoster} entry,
 * attributes and creative tab listing.
 */
public final class ElderAmourwormRegistry
{

    /**
     * Base id; the web, glob, pool, part and spawn egg ids add a suffix to it.
     */
    public static final String ID = "elder_amourworm";

    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<ElderAmourwormEntity>> BOSS = ENTITIES.register(ID,
        () -> EntityType.Builder.<ElderAmourwormEntity>m_20704_(ElderAmourwormEntity::new, MobCategory.MONSTER)
            .m_20699_(2.2f, 4.6f).m_20702_(10).m_20712_(ID));

    /**
     * Web, glob and pool share one builder chain and differ in size and in the final numeric
     * argument, which is 10 for the pool and 1 for the other two.
     */
    public static final RegistryObject<EntityType<ElderAmourwormWebEntity>> WEB = ENTITIES.register(ID + "_web",
        () -> EntityType.Builder.<ElderAmourwormWebEntity>m_20704_(ElderAmourwormWebEntity::new, MobCategory.MISC)
            .m_20699_(0.6f, 0.6f).m_20698_().m_20716_().m_20719_().m_20702_(8).m_20717_(1)
            .m_20712_(ID + "_web"));

    public static final RegistryObject<EntityType<ElderAmourwormGlobEntity>> GLOB = ENTITIES.register(ID + "_glob",
        () -> EntityType.Builder.<ElderAmourwormGlobEntity>m_20704_(ElderAmourwormGlobEntity::new, MobCategory.MISC)
            .m_20699_(0.5f, 0.5f).m_20698_().m_20716_().m_20719_().m_20702_(8).m_20717_(1)
            .m_20712_(ID + "_glob"));

    public static final RegistryObject<EntityType<ElderAmourwormPoolEntity>> POOL = ENTITIES.register(ID + "_pool",
        () -> EntityType.Builder.<ElderAmourwormPoolEntity>m_20704_(ElderAmourwormPoolEntity::new, MobCategory.MISC)
            .m_20699_(1.0f, 0.2f).m_20698_().m_20716_().m_20719_().m_20702_(8).m_20717_(10)
            .m_20712_(ID + "_pool"));

    /**
     * The factory returns null, so this type creates no ElderAmourwormPart itself.
     */
    public static final RegistryObject<EntityType<ElderAmourwormPart>> PART = ENTITIES.register(ID + "_part",
        () -> EntityType.Builder.<ElderAmourwormPart>m_20704_((type, level) -> null, MobCategory.MISC)
            .m_20699_(1, 1).m_20719_().m_20698_().m_20716_().m_20702_(0).m_20712_(ID + "_part"));

    /**
     * The egg takes BOSS as a supplier, so the entity type is looked up only when the egg needs
     * it.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
        () -> new ForgeSpawnEggItem(BOSS, 0xC9D2D4, 0x6E7436, new Item.Properties()));

    private ElderAmourwormRegistry()
    {
    }

    /**
     * Must be given the mod event bus: both registers attach to it, and both listeners are for mod
     * bus events.
     */
    public static void register(IEventBus modBus)
    {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // Passes BOSS itself rather than BOSS.get(), since the registers have only just been
        // attached and hold no values yet.
        BossRoster.add(4, 15, BOSS);

        // By the time this event fires the types are registered, so BOSS.get() is valid here.
        modBus.addListener((EntityAttributeCreationEvent event) -> event.put(BOSS.get(), ElderAmourwormEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) ->
        {
            // Only the mod's own tab gets the egg; the keys are compared by reference.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey())
            {
                event.accept(SPAWN_EGG);
            }
        });
    }
}
