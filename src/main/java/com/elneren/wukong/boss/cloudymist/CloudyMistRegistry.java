/*
 * Declares the Cloudy Mist boss, its misty cloud companion, eight effect entity types and a spawn
 * egg in two deferred registers under the "wukong" namespace, then connects them to the mod event
 * bus. All entries are created by static field initializers when the class loads, and register()
 * must then be called with the mod bus so the registers actually fill. That same call adds the
 * boss to BossRoster, supplies attribute sets for the two mob types, and places the egg in the
 * mod's creative tab. Every effect type goes through the shared effect() helper.
 */
package com.elneren.wukong.boss.cloudymist;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.Entity;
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

public final class CloudyMistRegistry {
    /**
     * Filled by the static initializers below; the RegistryObjects only resolve through get()
     * after the bus has run the registry events.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final String ID = "cloudy_mist";
    /**
     * Holds the same string that MISTY's registration writes out as a literal; that registration
     * does not read this constant.
     */
    public static final String MISTY_ID = "misty_cloud";

    /**
     * Uses the same builder chain as the effect types, but in the MONSTER category, at 1.4 by 3.3,
     * and with 10 in place of the 8 that effect() passes.
     */
    public static final RegistryObject<EntityType<CloudyMistEntity>> BOSS = ENTITIES.register(ID, () ->
            EntityType.Builder.<CloudyMistEntity>m_20704_(CloudyMistEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.4f, 3.3f).m_20719_().m_20702_(10)
                    .m_20712_(ID));

    public static final RegistryObject<EntityType<CloudyMistMistyEntity>> MISTY = ENTITIES.register("misty_cloud", () ->
            EntityType.Builder.<CloudyMistMistyEntity>m_20704_(CloudyMistMistyEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.8f, 3.0f).m_20719_().m_20702_(10)
                    .m_20712_("misty_cloud"));

    /**
     * For example, BEAM is registered as "cloudy_mist_beam" at 0.2 by 0.2 with interval 1, while
     * FLAME and BLAST pass an interval of 20.
     */
    public static final RegistryObject<EntityType<CloudyMistBeamEntity>> BEAM =
            effect("beam", CloudyMistBeamEntity::new, 0.2f, 0.2f, 1);
    public static final RegistryObject<EntityType<CloudyMistWispEntity>> WISP =
            effect("wisp", CloudyMistWispEntity::new, 0.6f, 0.6f, 1);
    public static final RegistryObject<EntityType<CloudyMistSpitEntity>> SPIT =
            effect("spit", CloudyMistSpitEntity::new, 0.7f, 0.7f, 1);
    public static final RegistryObject<EntityType<CloudyMistFlameEntity>> FLAME =
            effect("flame", CloudyMistFlameEntity::new, 2.0f, 0.6f, 20);
    public static final RegistryObject<EntityType<CloudyMistBlastEntity>> BLAST =
            effect("blast", CloudyMistBlastEntity::new, 1.5f, 0.5f, 20);
    public static final RegistryObject<EntityType<CloudyMistMoteEntity>> MOTE =
            effect("mote", CloudyMistMoteEntity::new, 0.5f, 0.5f, 2);
    public static final RegistryObject<EntityType<CloudyMistOrbEntity>> ORB =
            effect("orb", CloudyMistOrbEntity::new, 0.9f, 0.9f, 1);
    public static final RegistryObject<EntityType<CloudyMistFireWaveEntity>> FIRE_WAVE =
            effect("fire_wave", CloudyMistFireWaveEntity::new, 1.0f, 0.5f, 1);

    /**
     * Registered as "cloudy_mist_spawn_egg". It is given the BOSS RegistryObject itself, not
     * BOSS.get(), so the entity type is looked up later instead of while the item is being built.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x3B3142, 0xE8E4D6, new Item.Properties()));

    /**
     * Builds the name once as ID + "_" + id and uses it both as the registry key and as the
     * builder's id, so the two always match. Effects go in the MISC category.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> effect(String id, EntityType.EntityFactory<T> factory,
                                                                           float width, float height, int interval) {
        return ENTITIES.register(ID + "_" + id, () ->
                EntityType.Builder.<T>m_20704_(factory, MobCategory.MISC)
                        .m_20699_(width, height).m_20719_().m_20702_(8).m_20717_(interval)
                        .m_20712_(ID + "_" + id));
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(5, 35, BOSS);
        // Only BOSS and MISTY get attribute sets here; the effect types receive none.
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(BOSS.get(), CloudyMistEntity.createAttributes().m_22265_());
            event.put(MISTY.get(), CloudyMistMistyEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Compares the tab keys by identity, so the egg is added only to the mod's own tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Holds statics only and is never instantiated.
     */
    private CloudyMistRegistry() {}
}
