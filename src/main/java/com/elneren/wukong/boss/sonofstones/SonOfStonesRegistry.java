/*
 * Declares deferred registers, under the wukong namespace, for the boss entity type, its bolt
 * marker, its thunder ball and a spawn egg. register attaches both registers to the mod event bus
 * and adds the boss to the chapter 6 roster. It also supplies the boss's attributes when the
 * attribute creation event fires and puts the egg in the Wukong creative tab. register is meant to
 * be called during mod setup. The RegistryObject fields resolve through get() only after
 * registration has taken place.
 */
package com.elneren.wukong.boss.sonofstones;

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
 * Registry pieces of the Son of Stones.
 */
public final class SonOfStonesRegistry
{
   public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister
      .create(ForgeRegistries.ENTITY_TYPES, "wukong");
   public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
      ForgeRegistries.ITEMS, "wukong");

   /**
    * The builder runs inside a supplier, so the entity type is built when the register fires, not
    * when this class loads.
    */
   public static final RegistryObject<EntityType<SonOfStonesEntity>> BOSS = ENTITIES.register(
      "son_of_stones",
      () -> EntityType.Builder.<SonOfStonesEntity>m_20704_(SonOfStonesEntity::new, MobCategory.MONSTER)
         .m_20699_(3.6F, 8.0F)
         .m_20702_(10)
         .m_20712_("son_of_stones"));

   /** The lightning strike marker. */
   public static final RegistryObject<EntityType<SonOfStonesBoltEntity>> BOLT = ENTITIES.register(
      "son_of_stones_bolt",
      () -> EntityType.Builder.<SonOfStonesBoltEntity>m_20704_(SonOfStonesBoltEntity::new, MobCategory.MISC)
         .m_20699_(1.0F, 0.2F)
         .m_20698_()
         .m_20719_()
         .m_20702_(10)
         .m_20717_(20)
         .m_20712_("son_of_stones_bolt"));

   /** The Thunder Ball he rolls along the ground. */
   public static final RegistryObject<EntityType<SonOfStonesThunderBallEntity>> THUNDER_BALL = ENTITIES
      .register("son_of_stones_thunder_ball",
         () -> EntityType.Builder.<SonOfStonesThunderBallEntity>m_20704_(SonOfStonesThunderBallEntity::new,
            MobCategory.MISC)
            .m_20699_(0.8F, 0.8F)
            .m_20698_()
            .m_20719_()
            .m_20702_(8)
            .m_20717_(1)
            .m_20712_("son_of_stones_thunder_ball"));

   /**
    * The egg is handed the BOSS RegistryObject rather than a built type, so it can be constructed
    * before the entity type exists.
    */
   public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
      "son_of_stones_spawn_egg",
      () -> new ForgeSpawnEggItem(BOSS, 0x7D786E, 0x4CF2C8, new Item.Properties()));

   /**
    * Each line here is needed for one piece of setup. Skipping the two register calls leaves every
    * RegistryObject empty.
    */
   public static void register(IEventBus modBus)
   {
      ENTITIES.register(modBus);
      ITEMS.register(modBus);
      // His entry in the boss roster, under chapter 6.
      BossRoster.add(6, 25, BOSS);

      // Without this listener no attributes would be supplied for the boss type. They come from
      // SonOfStonesEntity.createAttributes.
      modBus.addListener((EntityAttributeCreationEvent event) ->
         event.put(BOSS.get(), SonOfStonesEntity.createAttributes().m_22265_()));

      modBus.addListener((BuildCreativeModeTabContentsEvent event) ->
      {
         // The egg is offered only to the Wukong tab. Every other tab's event passes through
         // unchanged.
         if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey())
         {
            event.accept(SPAWN_EGG);
         }
      });
   }

   private SonOfStonesRegistry()
   {
   }
}
