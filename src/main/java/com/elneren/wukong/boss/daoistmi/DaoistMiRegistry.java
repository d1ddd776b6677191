/*
 * Sets up the Daoist Mi content in the "wukong" namespace: deferred registers for three entity
 * types and a spawn egg, which register() attaches to the mod event bus. The same call adds the
 * boss to BossRoster and hooks two mod-bus events, one supplying the boss's attributes and one
 * placing the egg in the mod's creative tab. The RegistryObject fields resolve only after
 * registration, so calls such as QI.get() elsewhere depend on register() having run during mod
 * setup.
 */
package com.elneren.wukong.boss.daoistmi;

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

/** Registers the Daoist Mi boss, his qi wave and poison entities, and his spawn egg. */
public final class DaoistMiRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Boss hitbox 0.7 wide and 2.0 tall, in the MONSTER category.
     */
    public static final RegistryObject<EntityType<DaoistMiEntity>> BOSS = ENTITIES.register("daoist_mi",
            () -> EntityType.Builder.m_20704_(DaoistMiEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 2.0F).m_20702_(10).m_20712_("daoist_mi"));

    /**
     * DaoistMiQiEntity.fire creates each new wave from this type.
     */
    public static final RegistryObject<EntityType<DaoistMiQiEntity>> QI = ENTITIES.register("daoist_mi_qi",
            () -> EntityType.Builder.<DaoistMiQiEntity>m_20704_(DaoistMiQiEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20719_().m_20698_()
                    .m_20702_(10).m_20717_(1).m_20712_("daoist_mi_qi"));

    public static final RegistryObject<EntityType<DaoistMiPoisonEntity>> POISON = ENTITIES.register(
            "daoist_mi_poison",
            () -> EntityType.Builder.<DaoistMiPoisonEntity>m_20704_(DaoistMiPoisonEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.2F).m_20719_().m_20698_()
                    .m_20702_(10).m_20717_(4).m_20712_("daoist_mi_poison"));

    /**
     * Egg for BOSS with base colour 0x3B3B42 and spot colour 0xD8D2C6; it is handed the
     * RegistryObject rather than the type itself.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("daoist_mi_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x3B3B42, 0xD8D2C6, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(4, 60, BOSS);

        // Supplies the attribute set built from DaoistMiEntity.createAttributes(), which the
        // attribute event expects for the boss's entity type.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), DaoistMiEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Tab keys are compared by reference, so only the mod's own tab gets the egg.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Not instantiable; everything here is static.
     */
    private DaoistMiRegistry() {
    }
}
