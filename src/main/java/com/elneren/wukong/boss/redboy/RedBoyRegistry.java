/*
 * Registers the Red Boy boss, seven effect and projectile entity types and two items under the
 * "wukong" namespace through Forge deferred registers. Each RegistryObject holds a supplier that
 * builds its type only when registration fires, so spawn helpers such as RedBoyFlameEntity.spawn
 * and RedBoyFireStreakEntity.spawn call get() at use time. register must be given the mod event
 * bus early; it hooks both registers, adds the boss to BossRoster, supplies the boss attributes
 * and fills the mod's creative tab.
 */
package com.elneren.wukong.boss.redboy;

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
 * Entity, item and event registration for the Red Boy.
 */
public final class RedBoyRegistry {
    /**
     * Entity names below become ids in this namespace, such as wukong:red_boy; the name passed to
     * m_20712_ repeats the registry name.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    /**
     * Same namespace as the entities, so the summon item's id is wukong:red_boy_samadhi_ember.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss is the only MONSTER here; every other entity type in this class is MISC.
     */
    public static final RegistryObject<EntityType<RedBoyEntity>> BOSS =
            ENTITIES.register("red_boy", () -> EntityType.Builder
                    .<RedBoyEntity>m_20704_(RedBoyEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.8F).m_20719_()
                    .m_20702_(10)
                    .m_20712_("red_boy"));

    /** Flame cone, wave and breath. */
    public static final RegistryObject<EntityType<RedBoyFlameEntity>> FLAME =
            ENTITIES.register("red_boy_flame", () -> EntityType.Builder
                    .<RedBoyFlameEntity>m_20704_(RedBoyFlameEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20719_().m_20716_()
                    .m_20702_(8).m_20717_(20)
                    .m_20712_("red_boy_flame"));

    /** One tile of burning ground. */
    public static final RegistryObject<EntityType<RedBoyFirePatchEntity>> FIRE_PATCH =
            ENTITIES.register("red_boy_fire_patch", () -> EntityType.Builder
                    .<RedBoyFirePatchEntity>m_20704_(RedBoyFirePatchEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.2F)
                    .m_20719_().m_20716_().m_20702_(8).m_20717_(20)
                    .m_20712_("red_boy_fire_patch"));

    /** A streak of fire that curves toward its quarry. */
    public static final RegistryObject<EntityType<RedBoyFireStreakEntity>> FIRE_STREAK =
            ENTITIES.register("red_boy_fire_streak", () -> EntityType.Builder
                    .<RedBoyFireStreakEntity>m_20704_(RedBoyFireStreakEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.3F).m_20719_().m_20716_()
                    .m_20702_(8).m_20717_(1)
                    .m_20712_("red_boy_fire_streak"));

    /**
     * Thorns share the fire patch's 0.5 by 0.2 size arguments.
     */
    public static final RegistryObject<EntityType<RedBoyThornsEntity>> THORNS =
            ENTITIES.register("red_boy_thorns", () -> EntityType.Builder
                    .<RedBoyThornsEntity>m_20704_(RedBoyThornsEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.2F).m_20719_().m_20716_()
                    .m_20702_(8).m_20717_(20)
                    .m_20712_("red_boy_thorns"));

    public static final RegistryObject<EntityType<RedBoyCloneEntity>> CLONE =
            ENTITIES.register("red_boy_clone", () -> EntityType.Builder
                    .<RedBoyCloneEntity>m_20704_(RedBoyCloneEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.2F).m_20719_().m_20716_()
                    .m_20702_(10).m_20717_(1)
                    .m_20712_("red_boy_clone"));

    public static final RegistryObject<EntityType<RedBoyThrownBladeEntity>> THROWN_BLADE =
            ENTITIES.register("red_boy_thrown_blade", () -> EntityType.Builder
                    .<RedBoyThrownBladeEntity>m_20704_(RedBoyThrownBladeEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F).m_20719_().m_20716_()
                    .m_20702_(8).m_20717_(1)
                    .m_20712_("red_boy_thrown_blade"));

    public static final RegistryObject<EntityType<RedBoyThrownSpearEntity>> THROWN_SPEAR =
            ENTITIES.register("red_boy_thrown_spear", () -> EntityType.Builder
                    .<RedBoyThrownSpearEntity>m_20704_(RedBoyThrownSpearEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.4F).m_20719_().m_20716_()
                    .m_20702_(8).m_20717_(1)
                    .m_20712_("red_boy_thrown_spear"));

    /**
     * Takes the BOSS registry object rather than its value, so the boss type is looked up only
     * after registration has run.
     */
    public static final RegistryObject<Item> SUMMON =
            ITEMS.register("red_boy_samadhi_ember",
                    () -> new BossSummonItem(BOSS, new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(16).m_41486_()));

    /**
     * ForgeSpawnEggItem takes the type as a supplier for the same reason; the two hex ints are its
     * base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("red_boy_spawn_egg", () -> new ForgeSpawnEggItem(BOSS, 0xB8432C, 0xF2E6CC, new Item.Properties()));

    /**
     * Both deferred registers must be attached before the bus fires registration, or none of the
     * entries above exist.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        BossRoster.add(5, 90, BOSS);

        // A living entity type needs its attributes supplied through this event before it can be
        // spawned; createAttributes provides the builder.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), RedBoyEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // This event fires once for each creative tab, so only the mod's own tab receives the
            // summon item and spawn egg.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SUMMON);
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Private so the class stays a holder of static registrations.
     */
    private RedBoyRegistry() {
    }
}
