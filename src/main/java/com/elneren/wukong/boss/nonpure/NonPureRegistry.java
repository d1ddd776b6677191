/*
 * Declares Non-Pure's entity type and spawn egg in deferred registers under the wukong namespace,
 * and register() connects them to the mod event bus. That same call adds the boss to BossRoster,
 * supplies his attributes when the attribute event fires, and puts the egg in the mod's creative
 * tab. register must run on the mod bus before the registration events fire, or neither register
 * receives its entries.
 */
package com.elneren.wukong.boss.nonpure;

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
 * Registry for Non-Pure: his entity type, his spawn egg, and his place in the boss roster.
 */
public final class NonPureRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** Non-Pure: 1.4 wide × 2.6 tall. */
    public static final RegistryObject<EntityType<NonPureEntity>> BOSS =
            ENTITIES.register("non_pure", () -> EntityType.Builder
                    .m_20704_(NonPureEntity::new, MobCategory.MONSTER).m_20699_(1.4F, 2.6F).m_20702_(10)
                    .m_20712_("non_pure"));

    /** Spawn egg. */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("non_pure_spawn_egg", () -> new ForgeSpawnEggItem(BOSS, 0xC8B4AA, 0x2B3550,
                    new Item.Properties()));

    /**
     * Attaching both registers is what makes BOSS and SPAWN_EGG resolvable. BOSS.get() is only
     * called inside the listeners, which run after registration.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 70, BOSS);

        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), NonPureEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The key check keeps the egg out of every tab except the mod's own.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) event.accept(SPAWN_EGG);
        });
    }

    /**
     * This class only holds static registrations and is never instantiated.
     */
    private NonPureRegistry() {}
}
