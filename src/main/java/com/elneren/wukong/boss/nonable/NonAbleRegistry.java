/*
 * Registers Non-Able's boss and chi entity types and a spawn egg under the wukong namespace, then
 * hooks the boss into attribute and creative-tab events. register must receive the mod event bus
 * during mod setup so the deferred registers fire. The RegistryObjects resolve only after that
 * registration.
 */
package com.elneren.wukong.boss.nonable;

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

public final class NonAbleRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Boss hitbox is 1.1 wide by 2.75 tall and is tracked by clients within 10 chunks.
     */
    public static final RegistryObject<EntityType<NonAbleEntity>> BOSS =
            ENTITIES.register("non_able", () -> EntityType.Builder.m_20704_(NonAbleEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1f, 2.75f)
                    .m_20702_(10)
                    .m_20712_("non_able"));

    /** The boss's chi projectile. */
    public static final RegistryObject<EntityType<NonAbleChiEntity>> CHI =
            ENTITIES.register("non_able_chi", () -> EntityType.Builder.m_20704_(NonAbleChiEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 0.6f)
                    .m_20698_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("non_able_chi"));

    /**
     * The egg takes the RegistryObject rather than the type, since the type is not built yet when
     * items are constructed; the two ints are its base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("non_able_spawn_egg", () -> new ForgeSpawnEggItem(
                    BOSS, 0xC9C3B6, 0xD49A78, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        BossRoster.add(3, 42, BOSS);
        // Attributes are built here because a living entity type cannot spawn without a registered
        // attribute map.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), NonAbleEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Matching the tab key keeps the egg out of every tab except the mod's own.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private NonAbleRegistry() {}
}
