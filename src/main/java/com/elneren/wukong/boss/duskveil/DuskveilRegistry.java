/*
 * Declares the Duskveil boss, its blade, qi and mist entity types and a spawn egg on deferred
 * registers, and hooks them to the mod event bus. register must run with the mod bus during setup:
 * it attaches both registers, adds the boss to BossRoster, supplies the boss's attributes when
 * attribute creation fires and places the egg in the mod's creative tab.
 */
package com.elneren.wukong.boss.duskveil;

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

public final class DuskveilRegistry {

    /**
     * Both registers use the wukong namespace, so entries resolve as wukong:the_duskveil and so
     * on; the suppliers build each type only when the registers fire.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss is registered as a MONSTER with a 3 by 5.6 block size.
     */
    public static final RegistryObject<EntityType<DuskveilEntity>> BOSS = ENTITIES.register(
            "the_duskveil",
            () -> EntityType.Builder.m_20704_(DuskveilEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.0F, 5.6F)
                    .m_20702_(10)
                    .m_20712_("the_duskveil"));

    /** The boss's blade entity. */
    public static final RegistryObject<EntityType<DuskveilBlade>> BLADE = ENTITIES.register(
            "the_duskveil_blade",
            () -> EntityType.Builder.<DuskveilBlade>m_20704_(DuskveilBlade::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("the_duskveil_blade"));

    /** The wave of qi the boss sends along the ground. */
    public static final RegistryObject<EntityType<DuskveilQi>> QI = ENTITIES.register(
            "the_duskveil_qi",
            () -> EntityType.Builder.<DuskveilQi>m_20704_(DuskveilQi::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("the_duskveil_qi"));

    /** Lingering mist or blood pool left by the boss. */
    public static final RegistryObject<EntityType<DuskveilMist>> MIST = ENTITIES.register(
            "the_duskveil_mist",
            () -> EntityType.Builder.<DuskveilMist>m_20704_(DuskveilMist::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(10)
                    .m_20712_("the_duskveil_mist"));

    /**
     * The egg holds the BOSS RegistryObject rather than the type itself, so it can be built before
     * the type exists; the two ints are its colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "the_duskveil_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x1E1D22, 0xE6E0D2, new Item.Properties()));

    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        BossRoster.add(4, 75, BOSS);

        // Attributes come from DuskveilEntity.createAttributes, built fresh for the event.
        modEventBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), DuskveilEntity.createAttributes().m_22265_()));

        modEventBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The key comparison keeps the egg out of every tab except the mod's own.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Only static members; not meant to be instantiated.
     */
    private DuskveilRegistry() {
    }
}
