/*
 * Declares the Five Element Cart entity types and spawn eggs through two Forge deferred registers
 * under the "wukong" namespace. The four cart types are built by cart() and their eggs by egg().
 * The part, orb and fire types are declared inline. Nothing becomes live until register(modBus)
 * attaches both registers to the mod event bus. That same call also adds the carts to BossRoster
 * and hooks the attribute and creative-tab events that fill in the rest.
 */
package com.elneren.wukong.boss.fiveelementcarts;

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
 * Registers the four Five Element Cart entity types, their part, orb and fire
 * entities, and the carts' spawn eggs.
 */
public final class FiveElementCartRegistry {

  /**
   * Holds only static members, so it is never instantiated.
   */
  private FiveElementCartRegistry() {}

  /**
   * Static fields initialise top to bottom, so both registers must stay declared above every field
   * that calls register on them.
   */
  public static final DeferredRegister<EntityType<?>> ENTITIES =
      DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
  public static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

  /**
   * Each cart() call makes a separate entity type, although all four share one entity class and
   * constructor.
   */
  public static final RegistryObject<EntityType<FiveElementCartEntity>> BROWN_IRON =
      cart(FiveElementCartEntity.Kind.BROWN_IRON);
  public static final RegistryObject<EntityType<FiveElementCartEntity>> GRAY_BRONZE =
      cart(FiveElementCartEntity.Kind.GRAY_BRONZE);
  public static final RegistryObject<EntityType<FiveElementCartEntity>> CRIMSON_SILVER =
      cart(FiveElementCartEntity.Kind.CRIMSON_SILVER);
  public static final RegistryObject<EntityType<FiveElementCartEntity>> RUSTY_GOLD =
      cart(FiveElementCartEntity.Kind.RUSTY_GOLD);

  /**
   * Shared type for every {@link FiveElementCartPart}. The factory returns
   * null because parts are only ever created by their cart.
   */
  public static final RegistryObject<EntityType<FiveElementCartPart>> PART =
      ENTITIES.register("five_element_cart_part", () -> EntityType.Builder
          .<FiveElementCartPart>m_20704_((type, level) -> null, MobCategory.MISC)
          .m_20699_(1.0f, 1.0f)
          .m_20719_()
          .m_20698_()
          .m_20716_()
          .m_20702_(0)
          .m_20712_("five_element_cart_part"));

  /**
   * The orb and fire types use real constructor references, unlike the part type, so the game
   * itself can create them.
   */
  public static final RegistryObject<EntityType<FiveElementCartOrbEntity>> ORB =
      ENTITIES.register("five_element_cart_orb", () -> EntityType.Builder
          .<FiveElementCartOrbEntity>m_20704_(FiveElementCartOrbEntity::new, MobCategory.MISC)
          .m_20699_(0.6f, 0.6f)
          .m_20719_()
          .m_20698_()
          .m_20716_()
          .m_20702_(10)
          .m_20717_(40)
          .m_20712_("five_element_cart_orb"));

  public static final RegistryObject<EntityType<FiveElementCartFireEntity>> FIRE =
      ENTITIES.register("five_element_cart_fire", () -> EntityType.Builder
          .<FiveElementCartFireEntity>m_20704_(FiveElementCartFireEntity::new, MobCategory.MISC)
          .m_20699_(0.5f, 0.5f)
          .m_20719_()
          .m_20698_()
          .m_20716_()
          .m_20702_(10)
          .m_20717_(40)
          .m_20712_("five_element_cart_fire"));

  /**
   * Every cart kind gets identical builder settings and the MONSTER category, and only its
   * registry id, kind.id, differs.
   */
  private static RegistryObject<EntityType<FiveElementCartEntity>> cart(
      FiveElementCartEntity.Kind kind) {
    return ENTITIES.register(kind.id, () -> EntityType.Builder
        .<FiveElementCartEntity>m_20704_(FiveElementCartEntity::new, MobCategory.MONSTER)
        .m_20699_(4.0f, 3.6f)
        .m_20702_(12)
        .m_20712_(kind.id));
  }

  /**
   * The RegistryObject, not its value, is passed because the entity types do not exist yet while
   * these static fields initialise. ForgeSpawnEggItem resolves them later.
   */
  public static final RegistryObject<Item> BROWN_IRON_EGG = egg(BROWN_IRON, FiveElementCartEntity.Kind.BROWN_IRON, 0x4F6B8A, 0x8C4A30);
  public static final RegistryObject<Item> GRAY_BRONZE_EGG = egg(GRAY_BRONZE, FiveElementCartEntity.Kind.GRAY_BRONZE, 0x56575B, 0x6A3A2E);
  public static final RegistryObject<Item> CRIMSON_SILVER_EGG = egg(CRIMSON_SILVER, FiveElementCartEntity.Kind.CRIMSON_SILVER, 0x9A2A20, 0xB4B8C0);
  public static final RegistryObject<Item> RUSTY_GOLD_EGG = egg(RUSTY_GOLD, FiveElementCartEntity.Kind.RUSTY_GOLD, 0xB08A3A, 0x8E98A4);

  /**
   * The item id is the cart's id followed by "_spawn_egg", and the two ints are the egg's base and
   * spot colours.
   */
  private static RegistryObject<Item> egg(RegistryObject<EntityType<FiveElementCartEntity>> type,
                                          FiveElementCartEntity.Kind kind, int base, int spots) {
    return ITEMS.register(kind.id + "_spawn_egg",
        () -> new ForgeSpawnEggItem(type, base, spots, new Item.Properties()));
  }

  /**
   * An exhaustive switch expression over the enum, so adding a Kind constant without a case here
   * stops compilation.
   */
  public static EntityType<FiveElementCartEntity> type(FiveElementCartEntity.Kind kind) {
    return switch (kind) {
      case BROWN_IRON -> BROWN_IRON.get();
      case GRAY_BRONZE -> GRAY_BRONZE.get();
      case CRIMSON_SILVER -> CRIMSON_SILVER.get();
      case RUSTY_GOLD -> RUSTY_GOLD.get();
    };
  }

  /**
   * Call this once with the mod event bus, because the deferred registers only register their
   * entries after being attached here.
   */
  public static void register(IEventBus modBus) {
    ENTITIES.register(modBus);
    ITEMS.register(modBus);
    // All four carts share the first argument 5 while the second rises 10, 20, 55, 75, and their
    // meaning is defined by BossRoster.
    BossRoster.add(5, 10, BROWN_IRON);
    BossRoster.add(5, 20, GRAY_BRONZE);
    BossRoster.add(5, 55, CRIMSON_SILVER);
    BossRoster.add(5, 75, RUSTY_GOLD);
    // The listener runs after registration, so get() is valid here, and each type gets its own
    // freshly built attribute set.
    modBus.addListener((EntityAttributeCreationEvent e) -> {
      e.put(BROWN_IRON.get(), FiveElementCartEntity.createAttributes().m_22265_());
      e.put(GRAY_BRONZE.get(), FiveElementCartEntity.createAttributes().m_22265_());
      e.put(CRIMSON_SILVER.get(), FiveElementCartEntity.createAttributes().m_22265_());
      e.put(RUSTY_GOLD.get(), FiveElementCartEntity.createAttributes().m_22265_());
    });
    modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
      // The event fires once per creative tab, so this check adds the eggs only to the mod's own
      // tab.
      if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
        e.accept(BROWN_IRON_EGG);
        e.accept(GRAY_BRONZE_EGG);
        e.accept(CRIMSON_SILVER_EGG);
        e.accept(RUSTY_GOLD_EGG);
      }
    });
  }
}
