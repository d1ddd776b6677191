/*
 * Registers the boss type, the fire type and a spawn egg under the "wukong" namespace through
 * deferred registers. register wires them to the mod event bus along with attribute and
 * creative-tab listeners. It must run with the mod bus before FIRE.get() or BOSS.get() are used,
 * since both resolve only after registration.
 */
package com.elneren.wukong.boss.bawlanglang;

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

public final class BawLangLangRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<BawLangLangEntity>> BOSS = ENTITIES.register("baw_lang_lang", () -> EntityType.Builder.m_20704_(BawLangLangEntity::new, MobCategory.MONSTER)
            .m_20699_(2.8F, 3.0F)
            .m_20719_()
            .m_20702_(10)
            .m_20712_("baw_lang_lang"));

    // Every fire attack of the boss is one of these, in one of four modes.
    public static final RegistryObject<EntityType<BawLangLangFireEntity>> FIRE = ENTITIES.register("baw_lang_lang_fire", () -> EntityType.Builder.m_20704_(BawLangLangFireEntity::new, MobCategory.MISC)
            .m_20699_(0.6F, 0.6F)
            .m_20719_()
            .m_20716_()
            .m_20698_()
            .m_20702_(8)
            .m_20717_(1)
            .m_20712_("baw_lang_lang_fire"));

    /**
     * The egg takes the BOSS registry object, and the supplier defers building the item until
     * registration.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("baw_lang_lang_spawn_egg", () -> new ForgeSpawnEggItem(BOSS, 0x4C5566, 0xE0541C, new Item.Properties()));

    private BawLangLangRegistry() {}

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // The registry object is passed rather than the type, which does not exist yet when this
        // runs.
        BossRoster.add(5, 80, BOSS);
        modBus.addListener(BawLangLangRegistry::registerAttributes);
        modBus.addListener(BawLangLangRegistry::addCreativeTab);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Attributes are set for the boss only; the fire type extends Entity rather than
        // LivingEntity and needs none.
        event.put(BOSS.get(), BawLangLangEntity.createAttributes().m_22265_());
    }

    private static void addCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The egg is offered only to the mod's own tab.
        if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
            event.accept(SPAWN_EGG);
        }
    }
}
