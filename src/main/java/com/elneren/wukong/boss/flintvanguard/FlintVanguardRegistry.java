/*
 * Declares the Flint Vanguard's entity types and spawn egg in deferred registers under the wukong
 * namespace, and wires them into the mod event bus. register must be called once with the mod bus
 * during setup. It attaches both deferred registers, adds the boss to BossRoster, supplies
 * attribute sets for the boss and the stone man, and puts the spawn egg in the mod's creative tab.
 * The static RegistryObjects resolve only after registration, so their get() calls, as in the lava
 * pool's spill and the stone man's rise, must wait until then.
 */
package com.elneren.wukong.boss.flintvanguard;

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
 * FlintVanguard 相关实体与刷怪蛋的注册。
 */
public final class FlintVanguardRegistry {

  /**
   * Shared prefix: every helper type's key is this ID plus a suffix, for example
   * flint_vanguard_lava_pool.
   */
  public static final String ID = "flint_vanguard";

  /**
   * The suppliers below run only when the registry fires, not when this class loads.
   */
  public static final DeferredRegister<EntityType<?>> ENTITIES =
      DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

  public static final RegistryObject<EntityType<FlintVanguardEntity>> BOSS =
      ENTITIES.register(
          ID, () -> EntityType.Builder
              .<FlintVanguardEntity>m_20704_(FlintVanguardEntity::new,
                  MobCategory.MONSTER)
              .m_20699_(3.9F, 5.3F).m_20719_().m_20702_(12)
              .m_20712_(ID));

  public static final RegistryObject<EntityType<FlintVanguardGeyser>> GEYSER =
      ENTITIES.register(
          ID + "_geyser", () -> EntityType.Builder
              .<FlintVanguardGeyser>m_20704_(FlintVanguardGeyser::new,
                  MobCategory.MISC)
              .m_20699_(1.6F, 3.5F).m_20719_().m_20698_().m_20716_()
              .m_20702_(10).m_20717_(20).m_20712_(ID + "_geyser"));

  public static final RegistryObject<EntityType<FlintVanguardLavaBomb>> LAVA_BOMB =
      ENTITIES.register(
          ID + "_lava_bomb", () -> EntityType.Builder
              .<FlintVanguardLavaBomb>m_20704_(FlintVanguardLavaBomb::new,
                  MobCategory.MISC)
              .m_20699_(0.7F, 0.7F).m_20719_().m_20698_()
              .m_20702_(10).m_20717_(1)
              .m_20712_(ID + "_lava_bomb"));

  public static final RegistryObject<EntityType<FlintVanguardLavaPool>> LAVA_POOL =
      ENTITIES.register(
          ID + "_lava_pool", () -> EntityType.Builder
              .<FlintVanguardLavaPool>m_20704_(FlintVanguardLavaPool::new,
                  MobCategory.MISC)
              .m_20699_(2.0F, 0.3F).m_20719_().m_20698_().m_20716_()
              .m_20702_(10).m_20717_(20)
              .m_20712_(ID + "_lava_pool"));

  public static final RegistryObject<EntityType<FlintVanguardStoneMan>> STONE_MAN =
      ENTITIES.register(
          ID + "_stone_man", () -> EntityType.Builder
              .<FlintVanguardStoneMan>m_20704_(FlintVanguardStoneMan::new,
                  MobCategory.MONSTER)
              .m_20699_(1.3F, 2.2F).m_20719_()
              .m_20702_(10).m_20712_(ID + "_stone_man"));

  public static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

  /**
   * Takes the RegistryObject itself rather than its value, so the egg can be built before the boss
   * type resolves; the two ints are the egg's base and spot colours.
   */
  public static final RegistryObject<Item> SPAWN_EGG =
      ITEMS.register(ID + "_spawn_egg",
          () -> new ForgeSpawnEggItem(BOSS, 0x7C7C80, 0xFFA82E,
              new Item.Properties()));

  public static void register(IEventBus modBus) {
    ENTITIES.register(modBus);
    ITEMS.register(modBus);

    // 登记到 Boss 名册
    BossRoster.add(5, 60, BOSS);

    // Only the boss and the stone man receive attribute sets here.
    modBus.addListener((EntityAttributeCreationEvent event) -> {
      event.put(BOSS.get(), FlintVanguardEntity.createAttributes().m_22265_());
      event.put(STONE_MAN.get(),
          FlintVanguardStoneMan.createAttributes().m_22265_());
    });

    modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
      // The tab keys are compared by reference; any other tab receives nothing.
      if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
        event.accept(SPAWN_EGG);
      }
    });
  }

  /**
   * Holds only statics, so it is never instantiated.
   */
  private FlintVanguardRegistry() {
  }
}
