/*
 * Registers the boss, clone and wave entity types and the spawn egg through two deferred
 * registers. register wires both registers to the mod bus, puts BOSS on the BossRoster, and
 * listens for attribute creation and creative-tab building. Boss and clone share the same 1.7 by
 * 3.4 box and the same attribute set from createAttributes.
 */
package com.elneren.wukong.boss.stonemonkey;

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
 * The stone monkey's registrations: the boss, his clone, his wave and his spawn egg.
 */
public final class StoneMonkeyRegistry {

    public static final String ID = "stone_monkey";

    /**
     * Both registers use the wukong namespace, giving ids such as wukong:stone_monkey,
     * wukong:stone_monkey_clone, wukong:stone_monkey_wave and wukong:stone_monkey_spawn_egg.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The builder suppliers run only when the register fires. Until then RegistryObject.get() is
     * not usable, and that includes the CLONE.get() in split.
     */
    public static final RegistryObject<EntityType<StoneMonkeyEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.<StoneMonkeyEntity>m_20704_(StoneMonkeyEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.7F, 3.4F)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_(ID));

    public static final RegistryObject<EntityType<StoneMonkeyCloneEntity>> CLONE = ENTITIES.register(ID + "_clone",
            () -> EntityType.Builder.<StoneMonkeyCloneEntity>m_20704_(StoneMonkeyCloneEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.7F, 3.4F)
                    .m_20719_()
                    .m_20698_()            // called forth by the original, vanishes with him
                    .m_20702_(10)
                    .m_20712_(ID + "_clone"));

    public static final RegistryObject<EntityType<StoneMonkeyWaveEntity>> WAVE = ENTITIES.register(ID + "_wave",
            () -> EntityType.Builder.<StoneMonkeyWaveEntity>m_20704_(StoneMonkeyWaveEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_(ID + "_wave"));

    /**
     * ForgeSpawnEggItem takes the BOSS RegistryObject itself rather than its value, so the egg can
     * be built before the entity type exists.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x8C4A1E, 0x6E6258, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Only BOSS joins the roster; the clone and the wave are not added.
        BossRoster.add(6, 80, BOSS);

        modBus.addListener((EntityAttributeCreationEvent event) -> {
            // Each of the two types gets its own fresh attribute set built by createAttributes.
            event.put(BOSS.get(), StoneMonkeyEntity.createAttributes().m_22265_());
            event.put(CLONE.get(), StoneMonkeyEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The keys are compared with ==, so only the Wukong tab receives the egg.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private StoneMonkeyRegistry() {
    }
}
