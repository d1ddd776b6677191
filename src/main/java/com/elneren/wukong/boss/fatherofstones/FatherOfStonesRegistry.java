/*
 * Registers the Father of Stones entity type and its spawn egg under the wukong namespace, then
 * hooks them into the mod event bus. register is the single entry point. It attaches both deferred
 * registers, adds the boss to BossRoster, supplies his attribute set when entity attributes are
 * created, and places the egg in the mod's creative tab.
 */
package com.elneren.wukong.boss.fatherofstones;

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
 * Registration of the Father of Stones, his spawn egg and his place in the
 * {@code BossRoster}.
 */
public final class FatherOfStonesRegistry
{
    /**
     * Entries added to these registers exist in the game only after register hands the registers
     * to the mod bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The supplier runs only when the registry event fires, so the type is built from
     * FatherOfStonesEntity::new at that point, not at class load.
     */
    public static final RegistryObject<EntityType<FatherOfStonesEntity>> BOSS = ENTITIES.register("father_of_stones",
        () -> EntityType.Builder.m_20704_(FatherOfStonesEntity::new, MobCategory.MONSTER)
            .m_20699_(3.0F, 4.4F)
            .m_20702_(10)
            .m_20712_("father_of_stones"));

    /**
     * The egg is given the RegistryObject as a supplier, so the entity type is looked up when
     * needed rather than when the item is built.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("father_of_stones_spawn_egg",
        () -> new ForgeSpawnEggItem(BOSS, 0x3E434A, 0xD9CFB4,
            new Item.Properties()));

    /**
     * Takes the mod event bus, where registry, attribute creation and creative tab events are
     * posted.
     */
    public static void register(IEventBus modBus)
    {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        BossRoster.add(5, 15, BOSS);

        // Forge needs an attribute set for each living entity type; the one from
        // createAttributes() is built here and stored for BOSS.
        modBus.addListener((EntityAttributeCreationEvent event) ->
            event.put(BOSS.get(), FatherOfStonesEntity.createAttributes().m_22265_()));

        // the spawn egg goes into the mod's creative tab
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey())
                event.accept(SPAWN_EGG);
        });
    }

    private FatherOfStonesRegistry() {}
}
