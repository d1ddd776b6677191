/*
 * Declares the Jinchi entity types and spawn egg in deferred registers under the "wukong"
 * namespace, and wires them to the mod event bus. register() must be called with the mod bus
 * during setup. It attaches both registers, adds the boss to BossRoster, and listens for attribute
 * creation and creative tab building. The RegistryObjects resolve only after registration runs, so
 * JinchiDiscipleEntity.raise(), which calls DISCIPLE.get(), and the attribute listener both depend
 * on it.
 */
package com.elneren.wukong.boss.jinchi;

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

/** Entities and items of Elder Jinchi. */

public final class JinchiRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<ElderJinchiEntity>> BOSS =
            ENTITIES.register("elder_jinchi", () -> EntityType.Builder
                    .m_20704_(ElderJinchiEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.4F, 4.2F)
                    .m_20702_(10)
                    .m_20712_("elder_jinchi"));

    /** The corpse monks, raised by the abbot. */
    public static final RegistryObject<EntityType<JinchiDiscipleEntity>> DISCIPLE =
            ENTITIES.register("elder_jinchi_disciple", () -> EntityType.Builder
                    .m_20704_(JinchiDiscipleEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 1.8F)
                    .m_20698_()
                    .m_20702_(10)
                    .m_20712_("elder_jinchi_disciple"));

    /**
     * The rock is a MISC-category type and gets no attributes below, unlike the two living types.
     */
    public static final RegistryObject<EntityType<JinchiRockEntity>> ROCK =
            ENTITIES.register("elder_jinchi_rock", () -> EntityType.Builder
                    .<JinchiRockEntity>m_20704_(JinchiRockEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("elder_jinchi_rock"));

    /**
     * The egg spawns BOSS; the two ints are its egg colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("elder_jinchi_spawn_egg",
                    () -> new ForgeSpawnEggItem(BOSS, 0xB08E50, 0x50271F,
                            new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // Passes the BOSS supplier rather than a resolved type, since its value is not filled in
        // yet at this point.
        BossRoster.add(1, 70, BOSS);

        // Every living entity type needs its attributes registered before it can spawn. Both are
        // built from each class's createAttributes().
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(BOSS.get(), ElderJinchiEntity.createAttributes().m_22265_());
            event.put(DISCIPLE.get(), JinchiDiscipleEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg is added only to the mod's own creative tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private JinchiRegistry() {}
}
