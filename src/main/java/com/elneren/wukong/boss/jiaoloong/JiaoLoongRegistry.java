/*
 * Registers the Jiao-Loong's content through three deferred registers in the "wukong" namespace:
 * entity types for the boss, its pond, tail and splash, a spawn egg item and the spray particle.
 * The suppliers run only when the registers fire, so the RegistryObject fields resolve with get()
 * only after that. register() must be handed the mod event bus. It attaches all three registers,
 * enters the boss in BossRoster, and hooks listeners that give the boss its attributes and put the
 * egg on the Wukong creative tab.
 */
package com.elneren.wukong.boss.jiaoloong;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.core.particles.ParticleType;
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
 * Registers the Jiao-Loong of Waves: its entities, spawn egg and particle.
 */
public final class JiaoLoongRegistry {

    private JiaoLoongRegistry() {}

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "wukong");

    /** The jiao's water spray, {@link JiaoLoongSplashEntity#SPRAY}. */
    public static final RegistryObject<ParticleType<?>> SPRAY = PARTICLES.register(
            "jiao_loong_of_waves_spray", () -> (ParticleType<?>) JiaoLoongSplashEntity.SPRAY);

    /**
     * The boss is the only MONSTER type here and the largest at 2.0 by 4.0; the other three are
     * MISC and chain m_20719_ and m_20716_ before setting their m_20717_ value.
     */
    public static final RegistryObject<EntityType<JiaoLoongEntity>> BOSS =
            ENTITIES.register("jiao_loong_of_waves", () -> EntityType.Builder
                    .m_20704_(JiaoLoongEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.0f, 4.0f)
                    .m_20702_(10)
                    .m_20712_("jiao_loong_of_waves"));

    /** The drawn pond; no blocks change. */
    public static final RegistryObject<EntityType<JiaoLoongPondEntity>> POND =
            ENTITIES.register("jiao_loong_of_waves_pond", () -> EntityType.Builder
                    .m_20704_(JiaoLoongPondEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.2f)
                    .m_20719_().m_20716_()
                    .m_20702_(10).m_20717_(20)
                    .m_20712_("jiao_loong_of_waves_pond"));

    /**
     * The tail differs from the pond and splash only in its 0.8 size and an m_20717_ value of 10
     * instead of 20.
     */
    public static final RegistryObject<EntityType<JiaoLoongTailEntity>> TAIL =
            ENTITIES.register("jiao_loong_of_waves_tail", () -> EntityType.Builder
                    .m_20704_(JiaoLoongTailEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f)
                    .m_20719_().m_20716_()
                    .m_20702_(10).m_20717_(10)
                    .m_20712_("jiao_loong_of_waves_tail"));

    public static final RegistryObject<EntityType<JiaoLoongSplashEntity>> SPLASH =
            ENTITIES.register("jiao_loong_of_waves_splash", () -> EntityType.Builder
                    .m_20704_(JiaoLoongSplashEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_().m_20716_()
                    .m_20702_(10).m_20717_(20)
                    .m_20712_("jiao_loong_of_waves_splash"));

    /**
     * The egg takes the BOSS RegistryObject rather than its value, since ForgeSpawnEggItem
     * resolves the entity type through that supplier later; the two ints are the egg's base and
     * spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("jiao_loong_of_waves_spawn_egg",
                    () -> new ForgeSpawnEggItem(BOSS, 0xC8D2DA, 0x2C8A72, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        PARTICLES.register(modBus);

        BossRoster.add(6, 10, BOSS);

        // Each living entity type needs its attributes supplied through this event; BOSS.get() is
        // fine inside because the event fires after registration.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), JiaoLoongEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The egg goes only to the Wukong tab, matched by its key.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }
}
