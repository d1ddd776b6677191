/*
 * Declares the Yin Tiger entity, his leaves effect entity and his spawn egg in deferred registers
 * under the "wukong" namespace. register must be given the mod event bus. It hooks both registers
 * to that bus, adds the boss to BossRoster, and adds listeners that attach the tiger's attributes
 * and put the egg into the mod's creative tab. The registry objects can only be resolved with get
 * after registration has run.
 */
package com.elneren.wukong.boss.yintiger;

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
 * Registers the Yin Tiger, his leaves and his spawn egg.
 */
public final class YinTigerRegistry {
	public static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
	public static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

	/**
	 * The boss is sized 1.3 by 3.0 with m_20699_ and keyed "yin_tiger".
	 */
	public static final RegistryObject<EntityType<YinTigerEntity>> BOSS = ENTITIES.register("yin_tiger",
			() -> EntityType.Builder.<YinTigerEntity>m_20704_(YinTigerEntity::new, MobCategory.MONSTER)
					.m_20699_(1.3F, 3.0F)
					.m_20702_(10)
					.m_20712_("yin_tiger"));

	/**
	 * The leaves the Yin Tiger whirls up; an effect entity that is not saved.
	 */
	public static final RegistryObject<EntityType<YinTigerLeavesEntity>> LEAVES = ENTITIES.register("yin_tiger_leaves",
			() -> EntityType.Builder.<YinTigerLeavesEntity>m_20704_(YinTigerLeavesEntity::new, MobCategory.MISC)
					.m_20699_(2.0F, 3.0F)
					.m_20698_()
					.m_20702_(8)
					.m_20717_(20)
					.m_20712_("yin_tiger_leaves"));

	public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("yin_tiger_spawn_egg",
			() -> new ForgeSpawnEggItem(BOSS, 0xC8CCD0, 0x5A2A20, new Item.Properties()));

	public static void register(IEventBus modBus) {
		ENTITIES.register(modBus);
		ITEMS.register(modBus);
		// BOSS is handed over as the registry object, not resolved here.
		BossRoster.add(3, 50, BOSS);
		// Attributes are created from YinTigerEntity.createAttributes when the creation event
		// fires, which is after the entity type is registered.
		modBus.addListener((EntityAttributeCreationEvent event) ->
				event.put(BOSS.get(), YinTigerEntity.createAttributes().m_22265_()));
		modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
			// The egg appears only in the WUKONG_TAB tab.
			if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
				event.accept(SPAWN_EGG);
			}
		});
	}

	private YinTigerRegistry() {
	}
}
