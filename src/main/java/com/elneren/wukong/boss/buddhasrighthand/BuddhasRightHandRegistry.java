/*
 * Registers Buddha's Right Hand boss and its companion effect entity as entity types in the wukong
 * namespace, plus a spawn egg for the boss, through deferred registers that fill in only when the
 * mod bus fires registry events. register must be called with the mod bus during setup: it hooks
 * both registers, adds the boss to the roster, and attaches listeners that later supply the boss's
 * attributes and put the egg in the mod's creative tab.
 */
package com.elneren.wukong.boss.buddhasrighthand;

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

/** Registration of Buddha's Right Hand, its effect entity and its spawn egg. */
public final class BuddhasRightHandRegistry {

    /**
     * Used as the boss's registry name and as the stem of the effect entity's name, which adds the
     * suffix _effect.
     */
    public static final String ID = "buddhas_right_hand";

    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<BuddhasRightHandEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.<BuddhasRightHandEntity>m_20704_(BuddhasRightHandEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.2f, 3.6f).m_20702_(12).m_20717_(1).m_20712_(ID));

    /** The boss's companion effect entity. */
    public static final RegistryObject<EntityType<BuddhasRightHandEffect>> EFFECT = ENTITIES.register(ID + "_effect",
            () -> EntityType.Builder.<BuddhasRightHandEffect>m_20704_(BuddhasRightHandEffect::new, MobCategory.MISC)
                    .m_20699_(0.6f, 0.6f).m_20719_().m_20716_().m_20698_()
                    .m_20702_(10).m_20717_(1).m_20712_(ID + "_effect"));

    /**
     * The egg takes the RegistryObject, not a built type, so the entity type is looked up only
     * after registration has run.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("buddhas_right_hand_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xd8d6ce, 0x8a2a1e, new Item.Properties()));

    /** Registers the entities, the spawn egg, the roster entry, the attributes and the creative tab entry. */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(4, 25, BOSS);
        // BOSS.get() resolves only once the entity type is registered, so it is read inside this
        // listener, which runs after registration, not while register itself runs.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), BuddhasRightHandEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) event.accept(SPAWN_EGG);
        });
    }

    private BuddhasRightHandRegistry() {
    }
}
