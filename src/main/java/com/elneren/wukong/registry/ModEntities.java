/*
 * Holds the mod's deferred entity-type register for the "wukong" namespace and one RegistryObject
 * handle per entity type. Each entry pairs a registry name with a supplier lambda that runs the
 * EntityType builder only when Forge fires registration for this register, so no type exists at
 * class-load time. Other code reaches the types through the handles, whose get() only succeeds
 * after that registration has happened. Every entry follows the same chain: a factory and
 * MobCategory, then m_20699_ with two floats, optional flag calls, integer arguments and finally
 * m_20712_ with the namespaced id.
 */
package com.elneren.wukong.registry;

import com.elneren.wukong.entity.BladeFormationEntity;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.entity.GiantRuyiEntity;
import com.elneren.wukong.entity.GiantSpearEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.HeavenlyBladeEntity;
import com.elneren.wukong.entity.RingOfFireEntity;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.entity.RuyiExtensionEntity;
import com.elneren.wukong.entity.RuyiPillarEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.ShootingSwordsEntity;
import com.elneren.wukong.entity.SomersaultCloudEntity;
import com.elneren.wukong.entity.XiaotianEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    /**
     * The register has no effect until it is attached to the mod event bus, and the "wukong"
     * string must match the id prefix each builder passes to m_20712_.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    /**
     * The factory is a constructor reference, so each entity class needs a constructor fitting
     * EntityType.EntityFactory, taking the type and the level.
     */
    public static final RegistryObject<EntityType<SomersaultCloudEntity>> SOMERSAULT_CLOUD =
            ENTITY_TYPES.register("somersault_cloud", () -> EntityType.Builder
                    .<SomersaultCloudEntity>m_20704_(SomersaultCloudEntity::new, MobCategory.MISC)
                    .m_20699_(1.6f, 0.5f).m_20719_().m_20702_(10).m_20717_(1)
                    .m_20712_("wukong:somersault_cloud"));

    /**
     * Calls m_20698_ like every entry from SHOCKWAVE onward but omits m_20716_, which all of those
     * include.
     */
    public static final RegistryObject<EntityType<RuyiExtensionEntity>> RUYI_EXTENSION =
            ENTITY_TYPES.register("ruyi_extension", () -> EntityType.Builder
                    .<RuyiExtensionEntity>m_20704_(RuyiExtensionEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20719_().m_20698_().m_20702_(8).m_20717_(20)
                    .m_20712_("wukong:ruyi_extension"));

    /**
     * The only entry without m_20719_ and without m_20717_, so the builder keeps its own values
     * for whatever those calls would set.
     */
    public static final RegistryObject<EntityType<HairCloneEntity>> HAIR_CLONE =
            ENTITY_TYPES.register("hair_clone", () -> EntityType.Builder
                    .<HairCloneEntity>m_20704_(HairCloneEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20716_().m_20698_()
                    .m_20702_(8)
                    .m_20712_("wukong:hair_clone"));

    /**
     * ERLANG and XIAOTIAN are the only types in MobCategory.MONSTER, and every other entry uses
     * MISC.
     */
    public static final RegistryObject<EntityType<ErlangEntity>> ERLANG =
            ENTITY_TYPES.register("erlang", () -> EntityType.Builder
                    .<ErlangEntity>m_20704_(ErlangEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.72f, 2.2f).m_20719_().m_20702_(10).m_20717_(1)
                    .m_20712_("wukong:erlang"));

    /**
     * Shares ERLANG's chain apart from the two floats passed to m_20699_: 0.8 and 1.1 here,
     * against 0.72 and 2.2 there.
     */
    public static final RegistryObject<EntityType<XiaotianEntity>> XIAOTIAN =
            ENTITY_TYPES.register("xiaotian", () -> EntityType.Builder
                    .<XiaotianEntity>m_20704_(XiaotianEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8f, 1.1f).m_20719_().m_20702_(10).m_20717_(1)
                    .m_20712_("wukong:xiaotian"));

    /**
     * From here on each entry chains m_20719_, m_20716_ and m_20698_, and this one passes 4 to
     * m_20702_, the smallest such argument in the file.
     */
    public static final RegistryObject<EntityType<ShockwaveEntity>> SHOCKWAVE =
            ENTITY_TYPES.register("shockwave", () -> EntityType.Builder
                    .<ShockwaveEntity>m_20704_(ShockwaveEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20719_().m_20716_().m_20698_().m_20702_(4).m_20717_(20)
                    .m_20712_("wukong:shockwave"));

    /**
     * Identical chain to BLADE_FORMATION and GIANT_SPEAR, with only the registry name, id string
     * and factory differing.
     */
    public static final RegistryObject<EntityType<DivineLightEntity>> DIVINE_LIGHT =
            ENTITY_TYPES.register("divine_light", () -> EntityType.Builder
                    .<DivineLightEntity>m_20704_(DivineLightEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20719_().m_20716_().m_20698_().m_20702_(16).m_20717_(20)
                    .m_20712_("wukong:divine_light"));

    /**
     * Larger floats for m_20699_, 0.4 each, and an m_20717_ argument of 10, the only such value in
     * the file.
     */
    public static final RegistryObject<EntityType<HeavenlyBladeEntity>> HEAVENLY_BLADE =
            ENTITY_TYPES.register("heavenly_blade", () -> EntityType.Builder
                    .<HeavenlyBladeEntity>m_20704_(HeavenlyBladeEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f).m_20719_().m_20716_().m_20698_().m_20702_(8).m_20717_(10)
                    .m_20712_("wukong:heavenly_blade"));

    public static final RegistryObject<EntityType<BladeFormationEntity>> BLADE_FORMATION =
            ENTITY_TYPES.register("blade_formation", () -> EntityType.Builder
                    .<BladeFormationEntity>m_20704_(BladeFormationEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20719_().m_20716_().m_20698_().m_20702_(16).m_20717_(20)
                    .m_20712_("wukong:blade_formation"));

    public static final RegistryObject<EntityType<GiantSpearEntity>> GIANT_SPEAR =
            ENTITY_TYPES.register("giant_spear", () -> EntityType.Builder
                    .<GiantSpearEntity>m_20704_(GiantSpearEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20719_().m_20716_().m_20698_().m_20702_(16).m_20717_(20)
                    .m_20712_("wukong:giant_spear"));

    /**
     * Uses m_20717_(1), unlike GIANT_SPEAR and GIANT_RUYI on either side, which pass 20.
     */
    public static final RegistryObject<EntityType<RuyiPillarEntity>> RUYI_PILLAR =
            ENTITY_TYPES.register("ruyi_pillar", () -> EntityType.Builder
                    .<RuyiPillarEntity>m_20704_(RuyiPillarEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20719_().m_20716_().m_20698_().m_20702_(10).m_20717_(1)
                    .m_20712_("wukong:ruyi_pillar"));

    /**
     * Passes 32 to m_20702_, the largest such argument in the file.
     */
    public static final RegistryObject<EntityType<GiantRuyiEntity>> GIANT_RUYI =
            ENTITY_TYPES.register("giant_ruyi", () -> EntityType.Builder
                    .<GiantRuyiEntity>m_20704_(GiantRuyiEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20719_().m_20716_().m_20698_().m_20702_(32).m_20717_(20)
                    .m_20712_("wukong:giant_ruyi"));

    public static final RegistryObject<EntityType<RingOfFireEntity>> RING_OF_FIRE =
            ENTITY_TYPES.register("ring_of_fire", () -> EntityType.Builder
                    .<RingOfFireEntity>m_20704_(RingOfFireEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20719_().m_20716_().m_20698_().m_20702_(10).m_20717_(20)
                    .m_20712_("wukong:ring_of_fire"));

    /**
     * ROCK_SOLID and SHOOTING_SWORDS are built with identical arguments, but each chain is
     * separate, so a change to one does not carry over to the other.
     */
    public static final RegistryObject<EntityType<RockSolidEntity>> ROCK_SOLID =
            ENTITY_TYPES.register("rock_solid", () -> EntityType.Builder
                    .<RockSolidEntity>m_20704_(RockSolidEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20719_().m_20716_().m_20698_().m_20702_(10).m_20717_(1)
                    .m_20712_("wukong:rock_solid"));

    public static final RegistryObject<EntityType<ShootingSwordsEntity>> SHOOTING_SWORDS =
            ENTITY_TYPES.register("shooting_swords", () -> EntityType.Builder
                    .<ShootingSwordsEntity>m_20704_(ShootingSwordsEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20719_().m_20716_().m_20698_().m_20702_(10).m_20717_(1)
                    .m_20712_("wukong:shooting_swords"));

    /**
     * The private constructor keeps this holder of static registry fields from being instantiated.
     */
    private ModEntities() {}
}
