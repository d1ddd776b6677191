/*
 * Registers Feng Tail's entity type and spawn egg through two deferred registers, and
 * register(modBus) wires everything up. It attaches both registers to the mod bus, lists the boss
 * in BossRoster, supplies its attributes when Forge asks for them, and puts the egg in the wukong
 * creative tab. BOSS and SPAWN_EGG are only filled once the registers have fired on the bus, so
 * they are read only from the lambdas.
 */
package com.elneren.wukong.boss.fengtail;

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
 * Feng Tail's entity type, spawn egg and attributes.
 */
public final class FengTailRegistry {

    /**
     * Both registers use the "wukong" namespace, so the ids become wukong:feng_tail_general and
     * wukong:feng_tail_general_spawn_egg.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** Fire immune, tracked from 10 chunks away and updated every tick. */
    public static final RegistryObject<EntityType<FengTailEntity>> BOSS =
            ENTITIES.register("feng_tail_general", () -> EntityType.Builder
                    .<FengTailEntity>m_20704_(FengTailEntity::new, MobCategory.MONSTER)
                    // 6 wide, 5.5 tall.
                    .m_20699_(6.0f, 5.5f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("feng_tail_general"));

    /**
     * The egg takes the RegistryObject rather than the type itself, so the type need not exist yet
     * when the item is built.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "feng_tail_general_spawn_egg", () -> new ForgeSpawnEggItem(
                    BOSS, 0x5E6244, 0xD0402A, new Item.Properties()));

    /**
     * Call once with the mod event bus; the deferred registers add nothing until they are attached
     * here.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        BossRoster.add(6, 55, BOSS);

        // The lambda reads BOSS.get() only when the event fires, after the entity type has been
        // registered.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), FengTailEntity.createAttributes().m_22265_()));

        // The spawn egg goes in the wukong creative tab.
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Any other tab gets nothing from this listener.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    private FengTailRegistry() {}
}
