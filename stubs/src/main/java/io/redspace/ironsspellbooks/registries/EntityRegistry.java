// Stand-in of another mod (io.redspace.ironsspellbooks.registries.EntityRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.entity.mobs.SummonedHorse;
import io.redspace.ironsspellbooks.entity.mobs.SummonedPolarBear;
import io.redspace.ironsspellbooks.entity.mobs.SummonedSkeleton;
import io.redspace.ironsspellbooks.entity.mobs.SummonedVex;
import io.redspace.ironsspellbooks.entity.mobs.SummonedZombie;
import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;
import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.undead_spawner.UndeadRiftEntity;
import io.redspace.ironsspellbooks.entity.mobs.debug_wizard.DebugWizard;
import io.redspace.ironsspellbooks.entity.mobs.ice_spider.IceSpiderEntity;
import io.redspace.ironsspellbooks.entity.mobs.keeper.KeeperEntity;
import io.redspace.ironsspellbooks.entity.mobs.necromancer.NecromancerEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.alchemist.ApothecaristEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.archevoker.ArchevokerEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.cryomancer.CryomancerEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.cultist.CultistEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.cursed_armor_stand.CursedArmorStandEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.FireBossEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.fire_orb.OminousFireOrbEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.priest.PriestEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.pyromancer.PyromancerEntity;
import io.redspace.ironsspellbooks.entity.spells.ExtendedEvokerFang;
import io.redspace.ironsspellbooks.entity.spells.ExtendedFireworkRocket;
import io.redspace.ironsspellbooks.entity.spells.FireEruptionAoe;
import io.redspace.ironsspellbooks.entity.spells.HealingAoe;
import io.redspace.ironsspellbooks.entity.spells.WitherSkullProjectile;
import io.redspace.ironsspellbooks.entity.spells.acid_orb.AcidOrb;
import io.redspace.ironsspellbooks.entity.spells.blood_needle.BloodNeedle;
import io.redspace.ironsspellbooks.entity.spells.blood_slash.BloodSlashProjectile;
import io.redspace.ironsspellbooks.entity.spells.cone_of_cold.ConeOfColdProjectile;
import io.redspace.ironsspellbooks.entity.spells.fiery_dagger.FieryDaggerEntity;
import io.redspace.ironsspellbooks.entity.spells.fire_arrow.FireArrowProjectile;
import io.redspace.ironsspellbooks.entity.spells.fire_breath.FireBreathProjectile;
import io.redspace.ironsspellbooks.entity.spells.fireball.MagicFireball;
import io.redspace.ironsspellbooks.entity.spells.fireball.SmallMagicFireball;
import io.redspace.ironsspellbooks.entity.spells.firebolt.FireboltProjectile;
import io.redspace.ironsspellbooks.entity.spells.guiding_bolt.GuidingBoltProjectile;
import io.redspace.ironsspellbooks.entity.spells.ice_spike.IceSpikeEntity;
import io.redspace.ironsspellbooks.entity.spells.ice_tomb.IceTombEntity;
import io.redspace.ironsspellbooks.entity.spells.icicle.IcicleProjectile;
import io.redspace.ironsspellbooks.entity.spells.magic_missile.MagicMissileProjectile;
import io.redspace.ironsspellbooks.entity.spells.poison_breath.PoisonBreathProjectile;
import io.redspace.ironsspellbooks.entity.spells.snowball.Snowball;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedClaymoreEntity;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedRapierEntity;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedSwordEntity;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedWeaponEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

public class EntityRegistry {
    public static final String MODID = "irons_spellbooks";
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    /**
     * Every type here gets one of two fixed sizes (0.5 or 0.6 square for misc types, 0.9 wide by
     * 1.9 tall for monsters), unlike the mod, where each type has its own dimensions.
     */
    public static final RegistryObject<EntityType<Plain>> BLACK_HOLE = ENTITY_TYPES.register("black_hole", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":black_hole"));
    public static final RegistryObject<EntityType<DeadKingBoss>> DEAD_KING = ENTITY_TYPES.register("dead_king", () -> EntityType.Builder.<DeadKingBoss>m_20704_(DeadKingBoss::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dead_king"));
    public static final RegistryObject<EntityType<FireBossEntity>> FIRE_BOSS = ENTITY_TYPES.register("fire_boss", () -> EntityType.Builder.<FireBossEntity>m_20704_(FireBossEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":fire_boss"));
    public static final RegistryObject<EntityType<Plain>> ROOT = ENTITY_TYPES.register("root", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":root"));
    public static final RegistryObject<EntityType<Plain>> SCULK_TENTACLE = ENTITY_TYPES.register("sculk_tentacle", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":sculk_tentacle"));
    public static final RegistryObject<EntityType<AcidOrb>> ACID_ORB = ENTITY_TYPES.register("acid_orb", () -> EntityType.Builder.<AcidOrb>m_20704_(AcidOrb::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":acid_orb"));
    public static final RegistryObject<EntityType<ApothecaristEntity>> APOTHECARIST = ENTITY_TYPES.register("apothecarist", () -> EntityType.Builder.<ApothecaristEntity>m_20704_(ApothecaristEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":apothecarist"));
    public static final RegistryObject<EntityType<ArchevokerEntity>> ARCHEVOKER = ENTITY_TYPES.register("archevoker", () -> EntityType.Builder.<ArchevokerEntity>m_20704_(ArchevokerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":archevoker"));
    public static final RegistryObject<EntityType<BloodNeedle>> BLOOD_NEEDLE = ENTITY_TYPES.register("blood_needle", () -> EntityType.Builder.<BloodNeedle>m_20704_(BloodNeedle::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":blood_needle"));
    public static final RegistryObject<EntityType<BloodSlashProjectile>> BLOOD_SLASH_PROJECTILE = ENTITY_TYPES.register("blood_slash_projectile", () -> EntityType.Builder.<BloodSlashProjectile>m_20704_(BloodSlashProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":blood_slash_projectile"));
    public static final RegistryObject<EntityType<ConeOfColdProjectile>> CONE_OF_COLD_PROJECTILE = ENTITY_TYPES.register("cone_of_cold_projectile", () -> EntityType.Builder.<ConeOfColdProjectile>m_20704_(ConeOfColdProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":cone_of_cold_projectile"));
    public static final RegistryObject<EntityType<CryomancerEntity>> CRYOMANCER = ENTITY_TYPES.register("cryomancer", () -> EntityType.Builder.<CryomancerEntity>m_20704_(CryomancerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":cryomancer"));
    public static final RegistryObject<EntityType<CultistEntity>> CULTIST = ENTITY_TYPES.register("cultist", () -> EntityType.Builder.<CultistEntity>m_20704_(CultistEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":cultist"));
    public static final RegistryObject<EntityType<CursedArmorStandEntity>> CURSED_ARMOR_STAND = ENTITY_TYPES.register("cursed_armor_stand", () -> EntityType.Builder.<CursedArmorStandEntity>m_20704_(CursedArmorStandEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":cursed_armor_stand"));
    public static final RegistryObject<EntityType<DebugWizard>> DEBUG_WIZARD = ENTITY_TYPES.register("debug_wizard", () -> EntityType.Builder.<DebugWizard>m_20704_(DebugWizard::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":debug_wizard"));
    public static final RegistryObject<EntityType<ExtendedEvokerFang>> EXTENDED_EVOKER_FANG = ENTITY_TYPES.register("extended_evoker_fang", () -> EntityType.Builder.<ExtendedEvokerFang>m_20704_(ExtendedEvokerFang::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":extended_evoker_fang"));
    public static final RegistryObject<EntityType<ExtendedFireworkRocket>> EXTENDED_FIREWORK_ROCKET = ENTITY_TYPES.register("extended_firework_rocket", () -> EntityType.Builder.<ExtendedFireworkRocket>m_20704_(ExtendedFireworkRocket::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":extended_firework_rocket"));
    public static final RegistryObject<EntityType<FieryDaggerEntity>> FIERY_DAGGER = ENTITY_TYPES.register("fiery_dagger", () -> EntityType.Builder.<FieryDaggerEntity>m_20704_(FieryDaggerEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":fiery_dagger"));
    public static final RegistryObject<EntityType<FireArrowProjectile>> FIRE_ARROW_PROJECTILE = ENTITY_TYPES.register("fire_arrow_projectile", () -> EntityType.Builder.<FireArrowProjectile>m_20704_(FireArrowProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":fire_arrow_projectile"));
    public static final RegistryObject<EntityType<FireBreathProjectile>> FIRE_BREATH_PROJECTILE = ENTITY_TYPES.register("fire_breath_projectile", () -> EntityType.Builder.<FireBreathProjectile>m_20704_(FireBreathProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":fire_breath_projectile"));
    public static final RegistryObject<EntityType<FireEruptionAoe>> FIRE_ERUPTION_AOE = ENTITY_TYPES.register("fire_eruption_aoe", () -> EntityType.Builder.<FireEruptionAoe>m_20704_(FireEruptionAoe::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":fire_eruption_aoe"));
    public static final RegistryObject<EntityType<FireboltProjectile>> FIREBOLT_PROJECTILE = ENTITY_TYPES.register("firebolt_projectile", () -> EntityType.Builder.<FireboltProjectile>m_20704_(FireboltProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":firebolt_projectile"));
    public static final RegistryObject<EntityType<GuidingBoltProjectile>> GUIDING_BOLT_PROJECTILE = ENTITY_TYPES.register("guiding_bolt_projectile", () -> EntityType.Builder.<GuidingBoltProjectile>m_20704_(GuidingBoltProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":guiding_bolt_projectile"));
    public static final RegistryObject<EntityType<HealingAoe>> HEALING_AOE = ENTITY_TYPES.register("healing_aoe", () -> EntityType.Builder.<HealingAoe>m_20704_(HealingAoe::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":healing_aoe"));
    public static final RegistryObject<EntityType<IceSpiderEntity>> ICE_SPIDER = ENTITY_TYPES.register("ice_spider", () -> EntityType.Builder.<IceSpiderEntity>m_20704_(IceSpiderEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":ice_spider"));
    public static final RegistryObject<EntityType<IceSpikeEntity>> ICE_SPIKE = ENTITY_TYPES.register("ice_spike", () -> EntityType.Builder.<IceSpikeEntity>m_20704_(IceSpikeEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":ice_spike"));
    public static final RegistryObject<EntityType<IceTombEntity>> ICE_TOMB = ENTITY_TYPES.register("ice_tomb", () -> EntityType.Builder.<IceTombEntity>m_20704_(IceTombEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":ice_tomb"));
    public static final RegistryObject<EntityType<IcicleProjectile>> ICICLE_PROJECTILE = ENTITY_TYPES.register("icicle_projectile", () -> EntityType.Builder.<IcicleProjectile>m_20704_(IcicleProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":icicle_projectile"));
    public static final RegistryObject<EntityType<KeeperEntity>> KEEPER = ENTITY_TYPES.register("keeper", () -> EntityType.Builder.<KeeperEntity>m_20704_(KeeperEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":keeper"));
    public static final RegistryObject<EntityType<MagicFireball>> MAGIC_FIREBALL = ENTITY_TYPES.register("magic_fireball", () -> EntityType.Builder.<MagicFireball>m_20704_(MagicFireball::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":magic_fireball"));
    public static final RegistryObject<EntityType<MagicMissileProjectile>> MAGIC_MISSILE_PROJECTILE = ENTITY_TYPES.register("magic_missile_projectile", () -> EntityType.Builder.<MagicMissileProjectile>m_20704_(MagicMissileProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":magic_missile_projectile"));
    public static final RegistryObject<EntityType<NecromancerEntity>> NECROMANCER = ENTITY_TYPES.register("necromancer", () -> EntityType.Builder.<NecromancerEntity>m_20704_(NecromancerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":necromancer"));
    public static final RegistryObject<EntityType<OminousFireOrbEntity>> OMINOUS_FIRE_ORB = ENTITY_TYPES.register("ominous_fire_orb", () -> EntityType.Builder.<OminousFireOrbEntity>m_20704_(OminousFireOrbEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":ominous_fire_orb"));
    public static final RegistryObject<EntityType<PoisonBreathProjectile>> POISON_BREATH_PROJECTILE = ENTITY_TYPES.register("poison_breath_projectile", () -> EntityType.Builder.<PoisonBreathProjectile>m_20704_(PoisonBreathProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":poison_breath_projectile"));
    public static final RegistryObject<EntityType<PriestEntity>> PRIEST = ENTITY_TYPES.register("priest", () -> EntityType.Builder.<PriestEntity>m_20704_(PriestEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":priest"));
    public static final RegistryObject<EntityType<PyromancerEntity>> PYROMANCER = ENTITY_TYPES.register("pyromancer", () -> EntityType.Builder.<PyromancerEntity>m_20704_(PyromancerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":pyromancer"));
    public static final RegistryObject<EntityType<SmallMagicFireball>> SMALL_MAGIC_FIREBALL = ENTITY_TYPES.register("small_magic_fireball", () -> EntityType.Builder.<SmallMagicFireball>m_20704_(SmallMagicFireball::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":small_magic_fireball"));
    public static final RegistryObject<EntityType<Snowball>> SNOWBALL = ENTITY_TYPES.register("snowball", () -> EntityType.Builder.<Snowball>m_20704_(Snowball::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":snowball"));
    public static final RegistryObject<EntityType<SummonedClaymoreEntity>> SUMMONED_CLAYMORE = ENTITY_TYPES.register("summoned_claymore", () -> EntityType.Builder.<SummonedClaymoreEntity>m_20704_(SummonedClaymoreEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":summoned_claymore"));
    public static final RegistryObject<EntityType<SummonedHorse>> SUMMONED_HORSE = ENTITY_TYPES.register("summoned_horse", () -> EntityType.Builder.<SummonedHorse>m_20704_(SummonedHorse::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":summoned_horse"));
    public static final RegistryObject<EntityType<SummonedPolarBear>> SUMMONED_POLAR_BEAR = ENTITY_TYPES.register("summoned_polar_bear", () -> EntityType.Builder.<SummonedPolarBear>m_20704_(SummonedPolarBear::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":summoned_polar_bear"));
    public static final RegistryObject<EntityType<SummonedRapierEntity>> SUMMONED_RAPIER = ENTITY_TYPES.register("summoned_rapier", () -> EntityType.Builder.<SummonedRapierEntity>m_20704_(SummonedRapierEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":summoned_rapier"));
    public static final RegistryObject<EntityType<SummonedSkeleton>> SUMMONED_SKELETON = ENTITY_TYPES.register("summoned_skeleton", () -> EntityType.Builder.<SummonedSkeleton>m_20704_(SummonedSkeleton::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":summoned_skeleton"));
    public static final RegistryObject<EntityType<SummonedSwordEntity>> SUMMONED_SWORD = ENTITY_TYPES.register("summoned_sword", () -> EntityType.Builder.<SummonedSwordEntity>m_20704_(SummonedSwordEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":summoned_sword"));
    public static final RegistryObject<EntityType<SummonedVex>> SUMMONED_VEX = ENTITY_TYPES.register("summoned_vex", () -> EntityType.Builder.<SummonedVex>m_20704_(SummonedVex::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":summoned_vex"));
    public static final RegistryObject<EntityType<SummonedWeaponEntity>> SUMMONED_WEAPON = ENTITY_TYPES.register("summoned_weapon", () -> EntityType.Builder.<SummonedWeaponEntity>m_20704_(SummonedWeaponEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":summoned_weapon"));
    public static final RegistryObject<EntityType<SummonedZombie>> SUMMONED_ZOMBIE = ENTITY_TYPES.register("summoned_zombie", () -> EntityType.Builder.<SummonedZombie>m_20704_(SummonedZombie::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":summoned_zombie"));
    public static final RegistryObject<EntityType<UndeadRiftEntity>> UNDEAD_RIFT = ENTITY_TYPES.register("undead_rift", () -> EntityType.Builder.<UndeadRiftEntity>m_20704_(UndeadRiftEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":undead_rift"));
    public static final RegistryObject<EntityType<WitherSkullProjectile>> WITHER_SKULL_PROJECTILE = ENTITY_TYPES.register("wither_skull_projectile", () -> EntityType.Builder.<WitherSkullProjectile>m_20704_(WitherSkullProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":wither_skull_projectile"));

    /** A creature of the mod that the Wukong mod names only by its registry entry. */
    public static class Plain extends PathfinderMob {
        public Plain(EntityType<? extends Plain> type, Level level) {
            super(type, level);
        }
    }

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }

    /** The attribute sets of the mod's living types, given on the mod bus in EntityAttributeCreationEvent. */
    public static void attributes(EntityAttributeCreationEvent event) {
        AttributeSupplier.Builder builder = Monster.m_33035_();
        // Iron's Spells gives every living entity its spell attributes.
        if (AttributeRegistry.SPELL_POWER.isPresent()) {
            builder.m_22268_(AttributeRegistry.SPELL_POWER.get(), 1.0).m_22268_(AttributeRegistry.SPELL_RESIST.get(), 1.0)
                    .m_22268_(AttributeRegistry.SUMMON_DAMAGE.get(), 1.0).m_22268_(AttributeRegistry.CAST_TIME_REDUCTION.get(), 1.0);
        }
        // One shared supplier built from the Monster base set goes to every type in the loop, so
        // all get the same base values, unlike the mod, which gives its creatures their own sets,
        // such as more health for its bosses.
        AttributeSupplier attributes = builder.m_22265_();
        for (RegistryObject<? extends EntityType<? extends LivingEntity>> type : List.<RegistryObject<? extends EntityType<? extends LivingEntity>>>of(
                BLACK_HOLE, DEAD_KING, FIRE_BOSS, ROOT, SCULK_TENTACLE, APOTHECARIST, ARCHEVOKER, CRYOMANCER, CULTIST,
                CURSED_ARMOR_STAND, DEBUG_WIZARD, ICE_SPIDER, KEEPER, NECROMANCER, PRIEST, PYROMANCER, SUMMONED_CLAYMORE,
                SUMMONED_HORSE, SUMMONED_POLAR_BEAR, SUMMONED_RAPIER, SUMMONED_SKELETON, SUMMONED_SWORD, SUMMONED_VEX,
                SUMMONED_WEAPON, SUMMONED_ZOMBIE)) {
            event.put(type.get(), attributes);
        }
    }
}
