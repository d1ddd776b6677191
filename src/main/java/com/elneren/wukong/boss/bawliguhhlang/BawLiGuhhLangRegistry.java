/*
 * Both deferred registers share the "wukong" namespace and resolve only after register attaches
 * them to the mod event bus. That call also adds the boss to the roster and hooks two bus events:
 * attribute creation, which supplies the boss's attributes, and creative tab building, which
 * places the egg. register must therefore run once, while the mod bus is being set up and before
 * those events fire.
 */
package com.elneren.wukong.boss.bawliguhhlang;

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
 * Registers the frog boss's entity type and spawn egg, and adds it to the boss roster.
 */
public final class BawLiGuhhLangRegistry {
    private BawLiGuhhLangRegistry() {}

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The supplier runs when the registry event fires, not at class load, so the entity
     * constructor is only bound then.
     */
    public static final RegistryObject<EntityType<BawLiGuhhLangEntity>> BOSS = ENTITIES.register(
            "baw_li_guhh_lang",
            () -> EntityType.Builder.<BawLiGuhhLangEntity>m_20704_(BawLiGuhhLangEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.8F, 3.4F)
                    .m_20702_(10)
                    .m_20712_("baw_li_guhh_lang"));

    /** Spawn egg, shown in the mod's creative tab. */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "baw_li_guhh_lang_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x6E8A2E, 0xC9C3B0, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // The roster gets the RegistryObject, not the resolved type, because the type does not
        // exist yet at this point.
        BossRoster.add(1, 50, BOSS);
        // A living entity type with no attributes put here cannot be spawned, so this listener is
        // required.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), BawLiGuhhLangEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Comparing tab keys keeps the egg out of every other creative tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }
}
