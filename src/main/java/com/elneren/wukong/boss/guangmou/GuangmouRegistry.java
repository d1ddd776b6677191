/*
 * Builds deferred entity and item registers in the "wukong" namespace and attaches them to the mod
 * event bus, which performs the actual registration later. register() must be called with that
 * bus. Besides the two registers, it adds the boss to BossRoster, supplies attribute sets for the
 * boss and the snake, and puts the spawn egg in the mod's creative tab. Types are built lazily
 * inside suppliers, so no get() call on a holder is valid until the registry event has run.
 */
package com.elneren.wukong.boss.guangmou;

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

/** Registrations for Guangmou: the boss, his spell entity, his snakes and his spawn egg. */
public final class GuangmouRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The builder runs only inside this supplier, when Forge fires the entity registry event, not
     * when the class loads.
     */
    public static final RegistryObject<EntityType<GuangmouEntity>> BOSS = ENTITIES.register("guangmou",
            () -> EntityType.Builder.m_20704_(GuangmouEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 2.7F).m_20702_(10).m_20712_("guangmou"));

    public static final RegistryObject<EntityType<GuangmouSpellEntity>> SPELL =
            ENTITIES.register("guangmou_spell",
                    () -> EntityType.Builder.<GuangmouSpellEntity>m_20704_(GuangmouSpellEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 0.6F).m_20719_().m_20698_().m_20702_(10)
                            .m_20717_(1).m_20712_("guangmou_spell"));

    /** One of Guangmou's white snakes. */
    public static final RegistryObject<EntityType<GuangmouSnakeEntity>> SNAKE =
            ENTITIES.register("guangmou_snake",
                    () -> EntityType.Builder.m_20704_(GuangmouSnakeEntity::new, MobCategory.MISC)
                            .m_20699_(1.0F, 2.1F).m_20698_().m_20702_(10)
                            .m_20712_("guangmou_snake"));

    /**
     * The egg is handed the BOSS holder rather than the type itself, so it can be built before the
     * entity type exists; the two integers are its base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("guangmou_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x4C5068, 0xD8D2BE, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // The holder is passed rather than BOSS.get(), because the type is not yet registered when
        // this line runs.
        BossRoster.add(1, 40, BOSS);

        // Forge needs these attribute sets to create the living boss and snake. No entry is made
        // for the spell entity.
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(BOSS.get(), GuangmouEntity.createAttributes().m_22265_());
            event.put(SNAKE.get(), GuangmouSnakeEntity.createAttributes().m_22265_());
        });

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Resource keys are interned, so == matches only the mod's own tab, and the egg is
            // added there and nowhere else.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private GuangmouRegistry() {
    }
}
