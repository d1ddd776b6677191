/*
 * Registers the boss's entity type and its spawn egg through two deferred registers tied to the
 * mod event bus. It also adds the boss to the boss roster and hooks up its attributes and
 * creative-tab entry. The registry objects resolve only once registration has run, so both get
 * calls sit inside event listeners.
 */
package com.elneren.wukong.boss.firstprince;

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
 * Registers the First Prince of the Flowing Sands — entity type and spawn
 * egg — and adds it to the boss roster.
 */
public final class FirstPrinceRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** Entity id AND spawn-egg id base. */
    public static final String ID = "first_prince_of_flowing_sands";

    public static final RegistryObject<EntityType<FirstPrinceEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.<FirstPrinceEntity>m_20704_(FirstPrinceEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.0f, 4.0f)
                    .m_20702_(10)
                    .m_20712_(ID));

    /**
     * The egg id is ID plus "_spawn_egg", and it takes the BOSS registry object rather than a
     * resolved type.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xC2A2A4, 0x1E1A1C, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        BossRoster.add(2, 35, BOSS);

        // Forge requires an attribute set for every living entity type. BOSS.get() runs only when
        // this event fires, after registration.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), FirstPrinceEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Only the mod's own tab receives the egg.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * A static holder that is never instantiated.
     */
    private FirstPrinceRegistry() {
    }
}
