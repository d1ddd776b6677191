/*
 * Registers the Mad Tiger entity type, its falling-rock entity type and its spawn egg through
 * deferred registers in the "wukong" namespace. register(modBus) attaches both registers to the
 * mod event bus so the entries actually get created. It also records the boss in BossRoster,
 * supplies the boss's attributes when the game asks for them, and places the egg in the mod's
 * creative tab.
 */
package com.elneren.wukong.boss.madtiger;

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

/** Mad Tiger (the Tiger Vanguard's brother, a Yaoguai Chief), his falling
 *  rocks and his spawn egg. */
public final class MadTigerRegistry {
	public static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
	public static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

	/**
	 * Built lazily inside the supplier, so BOSS.get() only resolves after the ENTITIES register
	 * has fired on the mod bus.
	 */
	public static final RegistryObject<EntityType<MadTigerEntity>> BOSS =
			ENTITIES.register("mad_tiger", () -> EntityType.Builder.m_20704_(MadTigerEntity::new,
					MobCategory.MONSTER).m_20699_(2.4F, 4.2F).m_20702_(10)
					.m_20712_("mad_tiger"));

	/** A rock falling from the ceiling. Short-lived and never saved. */
	public static final RegistryObject<EntityType<MadTigerRockEntity>> ROCK =
			ENTITIES.register("mad_tiger_rock", () -> EntityType.Builder.<MadTigerRockEntity>m_20704_(
					MadTigerRockEntity::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20698_()
					.m_20702_(10).m_20717_(1).m_20712_("mad_tiger_rock"));

	/**
	 * The egg holds the RegistryObject rather than the entity type itself, so it can be created
	 * before BOSS resolves. The two colours are the egg's base and spot colours.
	 */
	public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("mad_tiger_spawn_egg",
			() -> new ForgeSpawnEggItem(BOSS, 0x8E7C60, 0xB4604C, new Item.Properties()));

	public static void register(IEventBus modBus) {
		ENTITIES.register(modBus);
		ITEMS.register(modBus);
		BossRoster.add(2, 22, BOSS);
		// A living entity type has no attributes until this event supplies them, so the boss needs
		// this listener to spawn.
		modBus.addListener((EntityAttributeCreationEvent e) ->
				e.put(BOSS.get(), MadTigerEntity.createAttributes().m_22265_()));
		modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
			// The egg is added only when the tab being built is the Wukong tab, found by comparing
			// tab keys.
			if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
				e.accept(SPAWN_EGG);
			}
		});
	}

	private MadTigerRegistry() {}
}
