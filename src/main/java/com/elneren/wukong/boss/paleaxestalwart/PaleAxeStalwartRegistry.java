/*
 * Registers the Pale-Axe Stalwart in the "wukong" namespace through two deferred registers: one
 * for the entity type and one for a spawn egg that points at it. register attaches both registers
 * to the mod event bus and adds the type to the boss roster. It also installs listeners that give
 * the type its attributes and put the egg in the mod's creative tab. The registry suppliers run
 * only when the registers fire, so the resolved type is read only inside the listeners.
 */
package com.elneren.wukong.boss.paleaxestalwart;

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
 * Pale-Axe Stalwart registrations: entity type, spawn egg and boss-roster entry.
 */
public final class PaleAxeStalwartRegistry {
	public static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
	public static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

	/**
	 * The type is a MONSTER built from the entity's constructor. The supplier defers building it
	 * until the entity-type register fires.
	 */
	public static final RegistryObject<EntityType<PaleAxeStalwartEntity>> BOSS =
			ENTITIES.register("pale_axe_stalwart",
					() -> EntityType.Builder.<PaleAxeStalwartEntity>m_20704_(PaleAxeStalwartEntity::new, MobCategory.MONSTER)
							.m_20699_(1.6f, 3.0f)
							.m_20702_(10)
							.m_20712_("pale_axe_stalwart"));

	/**
	 * The egg gets the RegistryObject rather than a built type, so creating the item does not need
	 * the entity type to exist yet.
	 */
	public static final RegistryObject<Item> SPAWN_EGG =
			ITEMS.register("pale_axe_stalwart_spawn_egg",
					() -> new ForgeSpawnEggItem(BOSS, 0x4A2A1C, 0xC8CCC2, new Item.Properties()));

	public static void register(IEventBus modBus) {
		ENTITIES.register(modBus);
		ITEMS.register(modBus);
		// The roster receives the unresolved RegistryObject, so nothing here forces the type to
		// exist before registration.
		BossRoster.add(5, 5, BOSS);
		// Every living entity type needs an attribute entry from this event. The builder from
		// createAttributes is finished here and bound to the resolved type.
		modBus.addListener((EntityAttributeCreationEvent event) ->
				event.put(BOSS.get(), PaleAxeStalwartEntity.createAttributes().m_22265_()));
		modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
			// Compares tab keys by identity. The egg is added only to the mod's own tab and
			// skipped for every other tab.
			if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
				event.accept(SPAWN_EGG);
			}
		});
	}

	private PaleAxeStalwartRegistry() {
	}
}
