/*
 * Registers the boss and ice entity types and the boss spawn egg through deferred registers in the
 * wukong namespace. register must be called with the mod event bus. Besides attaching both
 * registers, it adds the boss to BossRoster, supplies its attributes, and puts the egg in the
 * mod's creative tab.
 */
package com.elneren.wukong.boss.langliguhhlang;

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
 * Registers Lang Li Guhh Lang: the boss entity, its ice entity and its spawn egg.
 */
public final class LangLiGuhhLangRegistry {

	public static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

	public static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

	/**
	 * Boss hitbox is 2.8 wide and 3.4 tall, with a client tracking range of 10.
	 */
	public static final RegistryObject<EntityType<LangLiGuhhLangEntity>> BOSS = ENTITIES.register("lang_li_guhh_lang",
			() -> EntityType.Builder.<LangLiGuhhLangEntity>m_20704_(LangLiGuhhLangEntity::new, MobCategory.MONSTER)
					.m_20699_(2.8F, 3.4F)
					.m_20702_(10)
					.m_20712_("lang_li_guhh_lang"));

	/**
	 * A small 0.8 cube with a tracking range of 8 and an update interval of 1, which sends
	 * position every tick so clients follow the rock's computed arc.
	 */
	public static final RegistryObject<EntityType<LangLiGuhhLangIceEntity>> ICE = ENTITIES.register("lang_li_guhh_lang_ice",
			() -> EntityType.Builder.<LangLiGuhhLangIceEntity>m_20704_(LangLiGuhhLangIceEntity::new, MobCategory.MISC)
					.m_20699_(0.8F, 0.8F)
					.m_20719_()
					.m_20716_()
					.m_20698_()
					.m_20702_(8)
					.m_20717_(1)
					.m_20712_("lang_li_guhh_lang_ice"));

	/** Spawn egg for the boss. */
	public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("lang_li_guhh_lang_spawn_egg",
			() -> new ForgeSpawnEggItem(BOSS, 0xC9D3DC, 0x2A3245, new Item.Properties()));

	public static void register(final IEventBus modBus) {
		ENTITIES.register(modBus);
		ITEMS.register(modBus);
		// BossRoster receives the boss type along with the two numbers shown.
		BossRoster.add(3, 34, BOSS);
		// The attribute event needs the boss type, so it reads BOSS.get() only when the event
		// fires.
		modBus.addListener((EntityAttributeCreationEvent event) ->
				event.put(BOSS.get(), LangLiGuhhLangEntity.createAttributes().m_22265_()));
		// Only adds the egg when the tab being filled is the mod's own.
		modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
			if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
				event.accept(SPAWN_EGG);
			}
		});
	}

	private LangLiGuhhLangRegistry() {}
}
