/*
 * Registers the Bullguard as a monster entity type named bullguard in the wukong namespace, with a
 * spawn egg, through deferred registers that fill in when the mod bus fires registry events.
 * register must be called with the mod bus during setup; it hooks both registers, adds the boss to
 * the roster, and adds listeners that supply the Bullguard's attributes and place the egg in the
 * mod's creative tab.
 */
package com.elneren.wukong.boss.bullguard;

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

/** Registration of the Bullguard and his spawn egg. */
public final class BullguardRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<BullguardEntity>> BOSS = ENTITIES.register("bullguard",
            () -> EntityType.Builder.<BullguardEntity>m_20704_(BullguardEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.8f, 3.1f).m_20702_(10).m_20712_("bullguard"));

    /**
     * Built from the RegistryObject so the type resolves after registration; the two ints are the
     * egg's base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("bullguard_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x4b5a7a, 0xd8cba4, new Item.Properties()));

    /** Registers the entity, the spawn egg, the roster entry, the attributes and the creative tab entry. */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(1, 10, BOSS);
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), BullguardEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The event fires once for each creative tab being built, so this key check keeps the
            // egg out of all tabs but the mod's own.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) event.accept(SPAWN_EGG);
        });
    }

    private BullguardRegistry() {
    }
}
