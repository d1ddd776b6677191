/*
 * Declares the Poison Chief's three entity types and spawn egg in two deferred registers under the
 * "wukong" namespace, and register attaches both registers to the mod event bus. Each type is
 * built by its supplier during registration, so the RegistryObjects resolve only after that; the
 * egg and the roster take BOSS as a RegistryObject for the same reason. register also adds the
 * boss to BossRoster and hooks two listeners, one giving the boss its attributes and one putting
 * the egg on the mod's creative tab.
 */
package com.elneren.wukong.boss.poisonchief;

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
 * Registrations for the Poison Chief: the boss itself, its
 * {@link PoisonChiefSacEntity gas sac}, the ground play
 * ({@link PoisonChiefGroundEntity}) and the spawn egg.
 * {@link #register} hooks them onto the mod bus, adds the boss to the
 * {@link BossRoster}, and wires its attributes and creative-tab entry.
 */
public final class PoisonChiefRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The id passed to the builder's last call matches the registry name.
     */
    public static final RegistryObject<EntityType<PoisonChiefEntity>> BOSS = ENTITIES.register("poison_chief",
            () -> EntityType.Builder.m_20704_(PoisonChiefEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.6f, 7.6f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("poison_chief"));

    public static final RegistryObject<EntityType<PoisonChiefSacEntity>> SAC = ENTITIES.register("poison_chief_sac",
            () -> EntityType.Builder.<PoisonChiefSacEntity>m_20704_(PoisonChiefSacEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 0.6f)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("poison_chief_sac"));

    /**
     * PoisonChiefGroundEntity.make creates entities through GROUND.get(), so it can only run after
     * this type is registered.
     */
    public static final RegistryObject<EntityType<PoisonChiefGroundEntity>> GROUND =
            ENTITIES.register("poison_chief_ground",
                    () -> EntityType.Builder.<PoisonChiefGroundEntity>m_20704_(PoisonChiefGroundEntity::new, MobCategory.MISC)
                            .m_20699_(0.8f, 0.4f)
                            .m_20719_()
                            .m_20716_()
                            .m_20698_()
                            .m_20702_(8)
                            .m_20717_(1)
                            .m_20712_("poison_chief_ground"));

    /**
     * Holds BOSS as a RegistryObject, so the egg can be declared before the boss type exists; the
     * two hex values are its colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("poison_chief_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x8A8A84, 0x9AD83A, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // Passes the RegistryObject, not the type, since the type is not built yet here.
        BossRoster.add(6, 15, BOSS);

        // Supplies the boss's default attributes, built from PoisonChiefEntity.createAttributes(),
        // when the attribute event fires.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), PoisonChiefEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the mod's own tab receives the egg.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Static holder only, never instantiated.
     */
    private PoisonChiefRegistry() {}
}
