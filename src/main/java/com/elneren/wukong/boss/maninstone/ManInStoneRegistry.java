/*
 * Registers the Man-in-Stone's entity type and spawn egg under the wukong namespace, and adds him
 * to BossRoster. It also hooks two mod-bus events, one that supplies his attributes and one that
 * adds the egg to the mod's creative tab. register must be called with the mod event bus once
 * during setup; the RegistryObjects resolve only after the deferred registers have run.
 */
package com.elneren.wukong.boss.maninstone;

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
 * The Man-in-Stone's registrations: his entity type, his spawn egg, his attributes and
 * his place in the boss roster.
 */
public final class ManInStoneRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The size comes from ManInStoneEntity.WIDTH and HEIGHT, so changing his hitbox there changes
     * it here.
     */
    public static final RegistryObject<EntityType<ManInStoneEntity>> BOSS = ENTITIES.register(
            "man_in_stone",
            () -> EntityType.Builder.<ManInStoneEntity>m_20704_(ManInStoneEntity::new, MobCategory.MONSTER)
                    .m_20699_(ManInStoneEntity.WIDTH, ManInStoneEntity.HEIGHT)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("man_in_stone"));

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "man_in_stone_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x4E4A44,
                    0x3A5AD8,
                    new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Takes the RegistryObject, not its value, for the same reason.
        BossRoster.add(2, 50, BOSS);

        // BOSS.get() runs only when the event fires, after the entity has been registered.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), ManInStoneEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Only the mod's own tab receives the egg. Every other tab is left unchanged.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    private ManInStoneRegistry() {}
}
