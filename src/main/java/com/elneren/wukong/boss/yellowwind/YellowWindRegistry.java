/*
 * Declares the chapter's entity types and items on two deferred registers in the wukong namespace
 * and wires them into the mod's event bus. register must be given the mod bus: it attaches both
 * registers, adds BOSS to BossRoster for chapter 2, and adds listeners that give BOSS and CLONE
 * their attribute sets and put the summon item and spawn egg in the mod's creative tab. A
 * RegistryObject only holds its value after its register has fired, which is why the types are
 * handed on as suppliers and read with get() inside the listeners.
 */
package com.elneren.wukong.boss.yellowwind;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.entity.boss.BossSummonItem;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the Yellow Wind Sage's entities and items.
 */
public final class YellowWindRegistry {
    /**
     * Both registers do nothing until register attaches them to the mod bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Only BOSS is a MONSTER; every other type here is MISC, and each one passes its registry name
     * again to m_20712_.
     */
    public static final RegistryObject<EntityType<YellowWindSageEntity>> BOSS = ENTITIES.register(
            "yellow_wind_sage", () -> EntityType.Builder
                    .<YellowWindSageEntity>m_20704_(YellowWindSageEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.7F, 3.4F)
                    .m_20702_(10)
                    .m_20712_("yellow_wind_sage"));

    /** The sage's short-lived copies. */
    public static final RegistryObject<EntityType<YellowWindCloneEntity>> CLONE = ENTITIES.register(
            "yellow_wind_sage_clone", () -> EntityType.Builder
            .<YellowWindCloneEntity>m_20704_(YellowWindCloneEntity::new, MobCategory.MISC)
            .m_20699_(1.7F, 3.4F)
            .m_20702_(10)
            .m_20712_("yellow_wind_sage_clone"));

    /**
     * The six MISC types from here on all chain m_20717_ and m_20719_, which BOSS and CLONE do
     * not; only the numbers passed differ.
     */
    public static final RegistryObject<EntityType<SandTridentEntity>> SAND_TRIDENT = ENTITIES.register(
            "yellow_wind_sage_sand_trident", () -> EntityType.Builder
                    .<SandTridentEntity>m_20704_(SandTridentEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 3.0F)
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20719_()
                    .m_20712_("yellow_wind_sage_sand_trident"));

    public static final RegistryObject<EntityType<WindBladeEntity>> WIND_BLADE = ENTITIES.register(
            "yellow_wind_sage_wind_blade", () -> EntityType.Builder
                    .<WindBladeEntity>m_20704_(WindBladeEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.6F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("yellow_wind_sage_wind_blade"));

    public static final RegistryObject<EntityType<YellowWindStormEntity>> STORM = ENTITIES.register(
            "yellow_wind_sage_storm", () -> EntityType.Builder
                    .<YellowWindStormEntity>m_20704_(YellowWindStormEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20702_(16)
                    .m_20717_(2)
                    .m_20719_()
                    .m_20712_("yellow_wind_sage_storm"));

    /** Fuban, the giant sand insect the sage drops on you. */
    public static final RegistryObject<EntityType<FubanEntity>> FUBAN = ENTITIES.register(
            "yellow_wind_sage_fuban", () -> EntityType.Builder
                    .<FubanEntity>m_20704_(FubanEntity::new, MobCategory.MISC)
                    .m_20699_(5.0F, 3.0F)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("yellow_wind_sage_fuban"));

    /** Lingji's head, thrown to the sky. */
    public static final RegistryObject<EntityType<LingjiHeadEntity>> LINGJI_HEAD = ENTITIES.register(
            "yellow_wind_sage_lingji_head", () -> EntityType.Builder
                    .<LingjiHeadEntity>m_20704_(LingjiHeadEntity::new, MobCategory.MISC)
                    .m_20699_(1.2F, 1.4F)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("yellow_wind_sage_lingji_head"));

    public static final RegistryObject<EntityType<ThrownTridentEntity>> THROWN_TRIDENT = ENTITIES.register(
            "yellow_wind_sage_thrown_trident", () -> EntityType.Builder
                    .<ThrownTridentEntity>m_20704_(ThrownTridentEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("yellow_wind_sage_thrown_trident"));

    /** The Spirit Mountain Lamp Oil, which summons him. */
    public static final RegistryObject<Item> SUMMON = ITEMS.register(
            "yellow_wind_sage_lamp_oil", () -> new BossSummonItem(BOSS,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(16)));

    /**
     * The two hex values are the egg's colours as ForgeSpawnEggItem takes them; the egg spawns
     * BOSS, not a copy.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "yellow_wind_sage_spawn_egg", () -> new ForgeSpawnEggItem(BOSS, 0xB58A3C, 0x2F2329,
                    new Item.Properties()));

    /**
     * Has to run before the registry events fire so the deferred entries get created; the two
     * listeners added here then run later on that same bus.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Chapter 2's boss.
        BossRoster.add(2, 90, BOSS);
        modBus.addListener(YellowWindRegistry::attributes);
        modBus.addListener(YellowWindRegistry::tabContents);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // CLONE gets its own createAttributes set, separate from the sage's; no other entity type
        // here is given attributes.
        event.put(BOSS.get(), YellowWindSageEntity.createAttributes().m_22265_());
        event.put(CLONE.get(), YellowWindCloneEntity.createAttributes().m_22265_());
    }

    private static void tabContents(BuildCreativeModeTabContentsEvent event) {
        // Both items go only into the mod's own tab; events for every other tab are ignored.
        if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
            event.accept(SUMMON);
            event.accept(SPAWN_EGG);
        }
    }

    private YellowWindRegistry() {
    }
}
