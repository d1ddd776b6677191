/*
 * Builds deferred registers for one boss entity type and its spawn egg under the `wukong`
 * namespace. `register` hooks them onto the mod event bus, together with an attribute listener and
 * a creative-tab listener. `register` must run once with the mod bus, because the deferred entries
 * and listeners only take effect through that bus. The entity type is resolved only after
 * registration fires, so `BOSS.get()` is used only inside the listeners.
 */
package com.elneren.wukong.boss.tigersacolyte;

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
 * Wires the Acolyte into the game: entity type, spawn egg, attributes, boss roster place and
 * creative tab entry.
 */
public final class TigersAcolyteRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The supplier runs when the registry fires, not at class load. The builder gives the hitbox a
     * width of 1.1 and a height of 2.5.
     */
    public static final RegistryObject<EntityType<TigersAcolyteEntity>> BOSS = ENTITIES.register(
            "tigers_acolyte",
            () -> EntityType.Builder.<TigersAcolyteEntity>m_20704_(TigersAcolyteEntity::new,
                            MobCategory.MONSTER)
                    .m_20699_(1.1f, 2.5f)
                    .m_20702_(10)
                    .m_20712_("tigers_acolyte"));

    /**
     * The egg is handed the `RegistryObject` itself rather than its value, so the item can be
     * built before the entity type resolves.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "tigers_acolyte_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x3C4452, 0xC0902E,
                    new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // The roster entry is added right away, at `register` time, unlike the two listeners
        // below, which only act when their events fire.
        BossRoster.add(2, 15, BOSS);
        // Attributes come from the entity class's own builder and are put against the resolved
        // type; a living entity type with no attributes registered has no attribute map to spawn
        // with.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), TigersAcolyteEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Tab keys are compared by reference, so the egg goes only into the mod's own tab, and
            // every other tab's event is ignored.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    private TigersAcolyteRegistry() {
    }
}
