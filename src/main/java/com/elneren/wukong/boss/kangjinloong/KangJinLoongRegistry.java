/*
 * Declares the loong's three entity types and its spawn egg in two deferred registers under the
 * wukong namespace. The RegistryObjects only resolve after register has attached both registers to
 * the mod bus, so register must be called with that bus. register also adds the boss to
 * BossRoster, supplies its attributes, and puts the egg into the WUKONG creative tab. It hooks
 * onMount on the Forge event bus as well.
 */
package com.elneren.wukong.boss.kangjinloong;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Self-contained registration for the loong — boss, effect and part entities, spawn egg — plus its
 * attributes, creative tab entry, boss roster entry and mount listener.
 */
public final class KangJinLoongRegistry {

    private KangJinLoongRegistry() {
    }

    /**
     * Base id shared by the boss and the egg. The effect and part types append _effect and _part
     * to it.
     */
    public static final String ID = "kang_jin_loong";

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<KangJinLoongEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.<KangJinLoongEntity>m_20704_(KangJinLoongEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.2f, 2.0f)
                    .m_20702_(12)
                    .m_20717_(1)
                    .m_20712_(ID));

    /** Transient area effects (marks, breath, vortex). Never summoned by hand. */
    public static final RegistryObject<EntityType<KangJinLoongEffect>> EFFECT = ENTITIES.register(ID + "_effect",
            () -> EntityType.Builder.<KangJinLoongEffect>m_20704_(KangJinLoongEffect::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_().m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_(ID + "_effect"));

    /** The multipart hitbox's segments. Never summoned by hand. */
    public static final RegistryObject<EntityType<KangJinLoongPart>> PART = ENTITIES.register(ID + "_part",
            () -> EntityType.Builder.<KangJinLoongPart>m_20704_((type, level) -> null, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20719_().m_20698_()
                    .m_20716_()
                    .m_20702_(0)
                    .m_20712_(ID + "_part"));

    /**
     * The egg takes BOSS as a RegistryObject rather than a resolved type, so it can be built
     * independently of when the entity type is registered.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xEEF0F6, 0x8E86B4, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // The roster entry is added directly in this call rather than through a bus event.
        BossRoster.add(3, 10, BOSS);

        // BOSS.get() is read only inside the listener, which runs when
        // EntityAttributeCreationEvent fires on the mod bus.
        modBus.addListener((EntityAttributeCreationEvent e) -> e.put(BOSS.get(), KangJinLoongEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Only the WUKONG tab receives the egg; events for every other tab are ignored.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });

        // onMount goes on MinecraftForge.EVENT_BUS, the bus for in-game events, not on modBus.
        MinecraftForge.EVENT_BUS.addListener(KangJinLoongEntity::onMount);
    }
}
