/*
 * Declares the keeper boss, its soldier, Ma Tianba and yin-yang fish mobs, and its fish-part,
 * effect, shot and arena entities as deferred entity types, plus a spawn egg for the boss.
 * register attaches both deferred registers to the mod bus and adds the boss to BossRoster. It
 * also adds listeners that supply mob attributes and put the egg in the mod's creative tab, plus
 * two handlers on the game bus. Each builder sits in a supplier, so nothing is built until Forge
 * fires its registry events, which is why register must run during mod setup.
 */
package com.elneren.wukong.boss.flamingkeeper;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class FlamingKeeperRegistry {
    /**
     * Serves as the boss's registry path, its builder name and the spawn egg prefix, giving the
     * item path keeper_of_flaming_mountains_spawn_egg.
     */
    public static final String ID = "keeper_of_flaming_mountains";

    /**
     * Both registers use the "wukong" namespace, so the soldier's id is wukong:yin_soldier.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Calling BOSS.get() before the entity registry event has fired throws, because the type only
     * exists once the supplier runs.
     */
    public static final RegistryObject<EntityType<FlamingKeeperEntity>> BOSS =
        ENTITIES.register(ID, () -> EntityType.Builder.<FlamingKeeperEntity>m_20704_(
                FlamingKeeperEntity::new, MobCategory.MONSTER)
            .m_20699_(0.7f, 2.0f)
            .m_20719_()
            .m_20702_(10)
            .m_20712_(ID));

    public static final RegistryObject<EntityType<FlamingKeeperSoldier>> SOLDIER =
        ENTITIES.register("yin_soldier", () -> EntityType.Builder.<FlamingKeeperSoldier>m_20704_(
                FlamingKeeperSoldier::new, MobCategory.MONSTER)
            .m_20699_(0.7f, 2.0f)
            .m_20719_()
            .m_20716_()
            .m_20702_(10)
            .m_20712_("yin_soldier"));

    public static final RegistryObject<EntityType<MaTianbaEntity>> MA_TIANBA =
        ENTITIES.register("ma_tianba", () -> EntityType.Builder.<MaTianbaEntity>m_20704_(
                MaTianbaEntity::new, MobCategory.MONSTER)
            .m_20699_(1.4f, 3.1f)
            .m_20719_()
            .m_20716_()
            .m_20702_(10)
            .m_20712_("ma_tianba"));

    public static final RegistryObject<EntityType<YinYangFishEntity>> FISH =
        ENTITIES.register("yin_yang_fish", () -> EntityType.Builder.<YinYangFishEntity>m_20704_(
                YinYangFishEntity::new, MobCategory.MONSTER)
            .m_20699_(2.8f, 2.9f)
            .m_20719_()
            .m_20716_()
            .m_20702_(12)
            .m_20717_(1)
            .m_20712_("yin_yang_fish"));

    // Parts are created by the fish itself, never through the entity type factory
    public static final RegistryObject<EntityType<YinYangFishPart>> FISH_PART =
        ENTITIES.register("yin_yang_fish_part", () -> EntityType.Builder.<YinYangFishPart>m_20704_(
                (type, level) -> null, MobCategory.MISC)
            .m_20699_(1f, 1f)
            .m_20698_()
            .m_20719_()
            .m_20716_()
            .m_20702_(0)
            .m_20712_("yin_yang_fish_part"));

    /**
     * Like the effect, the shot and arena types below use MobCategory.MISC and get no entry in the
     * attribute listener.
     */
    public static final RegistryObject<EntityType<FlamingKeeperEffect>> EFFECT =
        ENTITIES.register("flaming_keeper_effect", () -> EntityType.Builder.<FlamingKeeperEffect>m_20704_(
                FlamingKeeperEffect::new, MobCategory.MISC)
            .m_20699_(0.6f, 0.6f)
            .m_20698_()
            .m_20719_()
            .m_20716_()
            .m_20702_(10)
            .m_20717_(1)
            .m_20712_("flaming_keeper_effect"));

    public static final RegistryObject<EntityType<FlamingKeeperShot>> SHOT =
        ENTITIES.register("flaming_keeper_shot", () -> EntityType.Builder.<FlamingKeeperShot>m_20704_(
                FlamingKeeperShot::new, MobCategory.MISC)
            .m_20699_(0.4f, 0.4f)
            .m_20698_()
            .m_20719_()
            .m_20716_()
            .m_20702_(10)
            .m_20717_(1)
            .m_20712_("flaming_keeper_shot"));

    public static final RegistryObject<EntityType<FlamingKeeperArena>> ARENA =
        ENTITIES.register("flaming_keeper_arena", () -> EntityType.Builder.<FlamingKeeperArena>m_20704_(
                FlamingKeeperArena::new, MobCategory.MISC)
            .m_20699_(1f, 1f)
            .m_20698_()
            .m_20719_()
            .m_20716_()
            .m_20702_(10)
            .m_20717_(5)
            .m_20712_("flaming_keeper_arena"));

    /**
     * The egg takes the BOSS RegistryObject rather than a resolved type, so it can be built before
     * the entity type exists; the two hex values are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
        ID + "_spawn_egg",
        () -> new ForgeSpawnEggItem(BOSS, 0xECE9E1, 0x1D1D22, new Item.Properties())
    );

    /**
     * A private constructor keeps this a static-only holder.
     */
    private FlamingKeeperRegistry() {
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // BOSS is passed as a RegistryObject because the entity type is not yet built when this
        // line runs.
        BossRoster.add(5, 40, BOSS);

        // Only the four living mobs get attribute maps here; fish part, effect, shot and arena get
        // none.
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            // get() works here because attribute creation fires after entity registration has
            // filled every RegistryObject.
            event.put(BOSS.get(), FlamingKeeperEntity.createAttributes().m_22265_());
            event.put(SOLDIER.get(), FlamingKeeperSoldier.createAttributes().m_22265_());
            event.put(MA_TIANBA.get(), MaTianbaEntity.createAttributes().m_22265_());
            event.put(FISH.get(), YinYangFishEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The keys are compared with ==, so the egg is added only when the tab being built is
            // the mod's own tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
        // Mount and death are gameplay events, so these static handlers go on the Forge game bus
        // rather than modBus.
        MinecraftForge.EVENT_BUS.addListener(FlamingKeeperEffect::onMount);
        MinecraftForge.EVENT_BUS.addListener(FlamingKeeperEntity::onDeath);
    }
}
