/*
 * Declares Centipede Guai's entity types and spawn egg in deferred registers and wires them into
 * the mod event bus. register attaches both registers and adds the boss to the roster. It also
 * supplies attributes for the two living types and puts the spawn egg in the mod's creative tab.
 * It must be called once with the mod bus during setup for any of the RegistryObjects to resolve.
 */
package com.elneren.wukong.boss.centipedeguai;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registrations for Centipede Guai: the boss, the brood its roar calls, its
 * poison cloud, the part entities of its long body, and its spawn egg.
 */
public final class CentipedeGuaiRegistry {

    public static final String ID = "centipede_guai";

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss's own box is 3.4 wide and 3.8 tall; the rest of its long body is covered by its
     * part entities.
     */
    public static final RegistryObject<EntityType<CentipedeGuaiEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.m_20704_(CentipedeGuaiEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.4F, 3.8F).m_20702_(10).m_20712_(ID));

    public static final RegistryObject<EntityType<CentipedeGuaiBroodEntity>> BROOD = ENTITIES.register(ID + "_brood",
            () -> EntityType.Builder.m_20704_(CentipedeGuaiBroodEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 0.6F).m_20716_().m_20698_().m_20702_(8).m_20712_(ID + "_brood"));

    public static final RegistryObject<EntityType<CentipedeGuaiPoisonEntity>> POISON = ENTITIES.register(ID + "_poison",
            () -> EntityType.Builder.m_20704_(CentipedeGuaiPoisonEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20698_().m_20716_().m_20719_()
                    .m_20702_(8).m_20717_(10).m_20712_(ID + "_poison"));

    // Parts are created by the guai itself, never by the type's factory
    public static final RegistryObject<EntityType<CentipedeGuaiPart>> PART = ENTITIES.register(ID + "_part",
            () -> EntityType.Builder.m_20704_((EntityType<CentipedeGuaiPart> type, Level level) -> null, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20719_().m_20698_().m_20716_().m_20702_(0)
                    .m_20712_(ID + "_part"));

    /**
     * The egg is given the BOSS RegistryObject rather than its value, so the item can be built
     * before the entity type resolves.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xC8D6D2, 0x2A352F, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Centipede Guai is Chapter 4's summoned boss
        BossRoster.add(4, 20, BOSS);
        // Only the boss and the brood get attribute sets, because the poison cloud and the parts
        // are plain entities, not living ones.
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(BOSS.get(), CentipedeGuaiEntity.createAttributes().m_22265_());
            event.put(BROOD.get(), CentipedeGuaiBroodEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg goes only into the mod's own tab, and every other tab is left unchanged.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private CentipedeGuaiRegistry() {
    }
}
