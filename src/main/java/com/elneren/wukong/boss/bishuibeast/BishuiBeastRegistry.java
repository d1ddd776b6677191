/*
 * Collects the boss's registrations: deferred registers for entity types and items under the
 * "wukong" namespace, the boss type, its effect types, and a spawn egg. register attaches both
 * registers to the mod event bus, adds the boss to BossRoster, and adds listeners that supply the
 * boss's attributes and put the egg into the mod's creative tab. The suppliers passed to the
 * registers run during registration rather than at class load, so each RegistryObject's get() is
 * only valid after that.
 */
package com.elneren.wukong.boss.bishuibeast;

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
 * 碧水兽BOSS（金瞳双生兽）的全部注册项，通过 {@link #register(IEventBus)} 挂到模组总线上。
 */
public final class BishuiBeastRegistry {

    /**
     * Both registers share the "wukong" namespace, so each id string below must be unique within
     * it. The builder's final call repeats the registered id.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** 本体。 */
    public static final RegistryObject<EntityType<BishuiBeastEntity>> BOSS = ENTITIES.register("bishui_golden_eyed_beast",
        () -> EntityType.Builder.m_20704_(BishuiBeastEntity::new, MobCategory.MONSTER)
            .m_20699_(3.6f, 4.0f).m_20719_().m_20702_(10).m_20712_("bishui_golden_eyed_beast"));

    // 以下效果子实体都归属于它们的 owner（见 BishuiBeastEffectEntity）。
    public static final RegistryObject<EntityType<BishuiBeastBreathEntity>> BREATH = ENTITIES.register("bishui_golden_eyed_beast_breath",
        () -> EntityType.Builder.<BishuiBeastBreathEntity>m_20704_(BishuiBeastBreathEntity::new, MobCategory.MISC)
            .m_20699_(0.4f, 0.4f).m_20719_().m_20716_().m_20702_(10).m_20717_(1).m_20712_("bishui_golden_eyed_beast_breath"));

    public static final RegistryObject<EntityType<BishuiBeastFloorEntity>> FLOOR = ENTITIES.register("bishui_golden_eyed_beast_floor",
        () -> EntityType.Builder.<BishuiBeastFloorEntity>m_20704_(BishuiBeastFloorEntity::new, MobCategory.MISC)
            .m_20699_(0.5f, 0.2f).m_20719_().m_20716_().m_20702_(10).m_20717_(20).m_20712_("bishui_golden_eyed_beast_floor"));

    public static final RegistryObject<EntityType<BishuiBeastWaveEntity>> WAVE = ENTITIES.register("bishui_golden_eyed_beast_wave",
        () -> EntityType.Builder.<BishuiBeastWaveEntity>m_20704_(BishuiBeastWaveEntity::new, MobCategory.MISC)
            .m_20699_(0.5f, 0.5f).m_20719_().m_20716_().m_20702_(10).m_20717_(10).m_20712_("bishui_golden_eyed_beast_wave"));

    public static final RegistryObject<EntityType<BishuiBeastBlastEntity>> BLAST = ENTITIES.register("bishui_golden_eyed_beast_blast",
        () -> EntityType.Builder.<BishuiBeastBlastEntity>m_20704_(BishuiBeastBlastEntity::new, MobCategory.MISC)
            .m_20699_(0.5f, 0.5f).m_20719_().m_20716_().m_20702_(10).m_20717_(10).m_20712_("bishui_golden_eyed_beast_blast"));

    /**
     * This is the only type that asks for velocity updates. The projectile's client-side tick
     * moves by the synced velocity, so without those updates clients would see it drift away from
     * where the server has it.
     */
    public static final RegistryObject<EntityType<BishuiBeastProjectileEntity>> PROJECTILE = ENTITIES.register("bishui_golden_eyed_beast_projectile",
        () -> EntityType.Builder.<BishuiBeastProjectileEntity>m_20704_(BishuiBeastProjectileEntity::new, MobCategory.MISC)
            // 速度同步给客户端，客户端按同一运动模型移动
            .m_20699_(0.8f, 0.8f).m_20719_().m_20716_().m_20702_(10).m_20717_(2).setShouldReceiveVelocityUpdates(true).m_20712_("bishui_golden_eyed_beast_projectile"));

    public static final RegistryObject<EntityType<BishuiBeastWallEntity>> WALL = ENTITIES.register("bishui_golden_eyed_beast_wall",
        () -> EntityType.Builder.<BishuiBeastWallEntity>m_20704_(BishuiBeastWallEntity::new, MobCategory.MISC)
            .m_20699_(1.0f, 6.0f).m_20719_().m_20716_().m_20702_(10).m_20717_(20).m_20712_("bishui_golden_eyed_beast_wall"));

    /**
     * Receives the BOSS RegistryObject itself rather than the resolved type, so the egg can be
     * built without calling BOSS.get() first.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("bishui_golden_eyed_beast_spawn_egg",
        () -> new ForgeSpawnEggItem(BOSS, 0x3A3746, 0xB02A26, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        // Both registers must be attached here, during mod construction, or none of the
        // RegistryObjects above ever resolve.
        ITEMS.register(modBus);
        // 登记到BOSS名册
        BossRoster.add(5, 87, BOSS);

        // BOSS.get() is evaluated only when the attribute event fires, after entity registration.
        // Without this entry the boss type would have no attribute set.
        modBus.addListener((EntityAttributeCreationEvent event) ->
            event.put(BOSS.get(), BishuiBeastEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg is added only when the tab being built is the mod's own tab, and other tabs
            // are left untouched.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * The class only holds static registrations and is never instantiated.
     */
    private BishuiBeastRegistry() {
    }
}
