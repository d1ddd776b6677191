/*
 * Registers the Monk from the Sea's three entity types and his spawn egg under the "wukong"
 * namespace, and wires them into the mod event bus. The boss is a monster, while the frost field
 * and the ice lump are misc entities that he spawns. register must be called once with the mod
 * bus. It attaches both deferred registers, adds the boss to the boss roster, supplies his
 * attributes when Forge asks for them, and puts the egg into the Wukong creative tab.
 */
package com.elneren.wukong.boss.monkfromthesea;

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

public final class MonkFromTheSeaRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The hitbox is 1.1 blocks wide and 2.8 tall. The supplier runs only when the registry fires,
     * so the type is not built when this class loads.
     */
    public static final RegistryObject<EntityType<MonkFromTheSeaEntity>> BOSS = ENTITIES.register("monk_from_the_sea",
            () -> EntityType.Builder.m_20704_(MonkFromTheSeaEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1F, 2.8F)
                    .m_20702_(10)
                    .m_20712_("monk_from_the_sea"));

    /** The field of frost he spreads round himself. */
    public static final RegistryObject<EntityType<MonkFromTheSeaFrostEntity>> FROST = ENTITIES.register("monk_from_the_sea_frost",
            () -> EntityType.Builder.m_20704_(MonkFromTheSeaFrostEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.2F)
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("monk_from_the_sea_frost"));

    /** What he's holding (to throw) or flinging at you: a chunk of ice, or a ball of snow. */
    public static final RegistryObject<EntityType<MonkFromTheSeaIceEntity>> ICE = ENTITIES.register("monk_from_the_sea_ice",
            () -> EntityType.Builder.m_20704_(MonkFromTheSeaIceEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F)
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("monk_from_the_sea_ice"));

    /**
     * The egg takes the BOSS registry object rather than the built type, so it can be made before
     * the entity type resolves. The two colours are the egg's base and its spots.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("monk_from_the_sea_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xc27a3e, 0x2f5a3a, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 74, BOSS);
        // BOSS.get() runs inside the listener, after registration has filled it. Without this, the
        // boss would have no attribute set.
        modBus.addListener((EntityAttributeCreationEvent e) -> e.put(BOSS.get(),
                MonkFromTheSeaEntity.createAttributes().m_22265_()));
        // Shows up in the Wukong creative tab.
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Every tab fires this event, so the egg is added only to the Wukong tab.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    private MonkFromTheSeaRegistry() {}
}
