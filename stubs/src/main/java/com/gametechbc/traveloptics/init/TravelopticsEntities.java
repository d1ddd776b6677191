// Stand-in of another mod (com.gametechbc.traveloptics.init.TravelopticsEntities), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.gametechbc.traveloptics.init;

import com.gametechbc.traveloptics.entity.mobs.EnragedDeadKingBoss;
import com.gametechbc.traveloptics.entity.mobs.aqua_grandmaster.AquaGrandmasterEntity;
import com.gametechbc.traveloptics.entity.mobs.aquamancer.AquamancerEntity;
import com.gametechbc.traveloptics.entity.mobs.confluct.ConfluctAcidEntity;
import com.gametechbc.traveloptics.entity.mobs.confluct.abomination_beam.AbominationBeamEntity;
import com.gametechbc.traveloptics.entity.mobs.fading_mage.AbstractFadingMageEntity;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenBossEntity;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.nightwarden_clone.nightwarden_explode_clone.NightwardenExplodeCloneEntity;
import com.gametechbc.traveloptics.entity.mobs.snow_fox.SnowFoxEntity;
import com.gametechbc.traveloptics.entity.mobs.testwizard.TestWizardEntity;
import com.gametechbc.traveloptics.entity.mobs.void_tome.VoidTomeEntity;
import com.gametechbc.traveloptics.entity.mobs.voidshelf_golem.VoidshelfGolemEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.aqua_quake_beam.AquaQuakeBeamEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_ball.CatalyticBallEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_beam.CatalyticBeamEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_eruption_beam.CatalyticEruptionBeamEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.radioactive_tree.RadioactiveTreeEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.waning_moon.WaningMoonEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.zaevorath_head.ZaevorathHeadEntity;
import com.gametechbc.traveloptics.entity.projectiles.supernova.dying_star.DyingStarEntity;
import com.gametechbc.traveloptics.entity.projectiles.supernova.supermassive_black_hole.SupermassiveBlackHoleEntity;
import com.gametechbc.traveloptics.entity.projectiles.void_slash.VoidSlashProjectile;
import com.gametechbc.traveloptics.entity.visual.TOScreenShakeEntity;
import com.gametechbc.traveloptics.entity.visual.attack_indicator.AttackIndicatorPathEntity;
import com.gametechbc.traveloptics.entity.visual.attack_indicator.AttackIndicatorRadiusEntity;
import com.gametechbc.traveloptics.entity.visual.end_portal_visual.EndPortalVisualEntity;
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

/**
 * Registers the mod's entity types under its id as shells, and gives every listed living type the
 * same attribute set through EntityAttributeCreationEvent.
 */
public class TravelopticsEntities {
    public static final String MODID = "traveloptics";
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<AbominationBeamEntity>> ABOMINATION_BEAM = ENTITY_TYPES.register("abomination_beam", () -> EntityType.Builder.<AbominationBeamEntity>m_20704_(AbominationBeamEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":abomination_beam"));
    public static final RegistryObject<EntityType<AquaQuakeBeamEntity>> AQUA_QUAKE_BEAM = ENTITY_TYPES.register("aqua_quake_beam", () -> EntityType.Builder.<AquaQuakeBeamEntity>m_20704_(AquaQuakeBeamEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":aqua_quake_beam"));
    public static final RegistryObject<EntityType<Plain>> AQUA_VORTEX_ENTITY = ENTITY_TYPES.register("aqua_vortex_entity", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":aqua_vortex_entity"));
    public static final RegistryObject<EntityType<AttackIndicatorPathEntity>> ATTACK_INDICATOR_PATH = ENTITY_TYPES.register("attack_indicator_path", () -> EntityType.Builder.<AttackIndicatorPathEntity>m_20704_(AttackIndicatorPathEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":attack_indicator_path"));
    public static final RegistryObject<EntityType<AttackIndicatorRadiusEntity>> ATTACK_INDICATOR_RADIUS = ENTITY_TYPES.register("attack_indicator_radius", () -> EntityType.Builder.<AttackIndicatorRadiusEntity>m_20704_(AttackIndicatorRadiusEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":attack_indicator_radius"));
    public static final RegistryObject<EntityType<CatalyticBeamEntity>> CATALYTIC_BEAM = ENTITY_TYPES.register("catalytic_beam", () -> EntityType.Builder.<CatalyticBeamEntity>m_20704_(CatalyticBeamEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":catalytic_beam"));
    public static final RegistryObject<EntityType<CatalyticEruptionBeamEntity>> CATALYTIC_ERUPTION_BEAM = ENTITY_TYPES.register("catalytic_eruption_beam", () -> EntityType.Builder.<CatalyticEruptionBeamEntity>m_20704_(CatalyticEruptionBeamEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":catalytic_eruption_beam"));
    public static final RegistryObject<EntityType<EndPortalVisualEntity>> END_PORTAL_VISUAL = ENTITY_TYPES.register("end_portal_visual", () -> EntityType.Builder.<EndPortalVisualEntity>m_20704_(EndPortalVisualEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":end_portal_visual"));
    public static final RegistryObject<EntityType<SupermassiveBlackHoleEntity>> SUPERMASSIVE_BLACK_HOLE = ENTITY_TYPES.register("supermassive_black_hole", () -> EntityType.Builder.<SupermassiveBlackHoleEntity>m_20704_(SupermassiveBlackHoleEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":supermassive_black_hole"));
    public static final RegistryObject<EntityType<WaningMoonEntity>> WANING_MOON = ENTITY_TYPES.register("waning_moon", () -> EntityType.Builder.<WaningMoonEntity>m_20704_(WaningMoonEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":waning_moon"));
    public static final RegistryObject<EntityType<ZaevorathBossEntity>> ZAEVORATH_BOSS = ENTITY_TYPES.register("zaevorath_boss", () -> EntityType.Builder.<ZaevorathBossEntity>m_20704_(ZaevorathBossEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":zaevorath_boss"));
    public static final RegistryObject<EntityType<AquaGrandmasterEntity>> AQUA_GRANDMASTER = ENTITY_TYPES.register("aqua_grandmaster", () -> EntityType.Builder.<AquaGrandmasterEntity>m_20704_(AquaGrandmasterEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":aqua_grandmaster"));
    public static final RegistryObject<EntityType<AquamancerEntity>> AQUAMANCER = ENTITY_TYPES.register("aquamancer", () -> EntityType.Builder.<AquamancerEntity>m_20704_(AquamancerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":aquamancer"));
    public static final RegistryObject<EntityType<CatalyticBallEntity>> CATALYTIC_BALL = ENTITY_TYPES.register("catalytic_ball", () -> EntityType.Builder.<CatalyticBallEntity>m_20704_(CatalyticBallEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":catalytic_ball"));
    public static final RegistryObject<EntityType<ConfluctAcidEntity>> CONFLUCT_ACID = ENTITY_TYPES.register("confluct_acid", () -> EntityType.Builder.<ConfluctAcidEntity>m_20704_(ConfluctAcidEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":confluct_acid"));
    public static final RegistryObject<EntityType<DyingStarEntity>> DYING_STAR = ENTITY_TYPES.register("dying_star", () -> EntityType.Builder.<DyingStarEntity>m_20704_(DyingStarEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":dying_star"));
    public static final RegistryObject<EntityType<EnragedDeadKingBoss>> ENRAGED_DEAD_KING_BOSS = ENTITY_TYPES.register("enraged_dead_king", () -> EntityType.Builder.<EnragedDeadKingBoss>m_20704_(EnragedDeadKingBoss::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":enraged_dead_king"));
    public static final RegistryObject<EntityType<NightwardenBossEntity>> NIGHTWARDEN_BOSS = ENTITY_TYPES.register("nightwarden_boss", () -> EntityType.Builder.<NightwardenBossEntity>m_20704_(NightwardenBossEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":nightwarden_boss"));
    public static final RegistryObject<EntityType<NightwardenExplodeCloneEntity>> NIGHTWARDEN_EXPLODE_CLONE = ENTITY_TYPES.register("nightwarden_explode_clone", () -> EntityType.Builder.<NightwardenExplodeCloneEntity>m_20704_(NightwardenExplodeCloneEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":nightwarden_explode_clone"));
    public static final RegistryObject<EntityType<RadioactiveTreeEntity>> RADIOACTIVE_TREE = ENTITY_TYPES.register("radioactive_tree", () -> EntityType.Builder.<RadioactiveTreeEntity>m_20704_(RadioactiveTreeEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":radioactive_tree"));
    public static final RegistryObject<EntityType<SnowFoxEntity>> SNOW_FOX = ENTITY_TYPES.register("snow_fox", () -> EntityType.Builder.<SnowFoxEntity>m_20704_(SnowFoxEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":snow_fox"));
    public static final RegistryObject<EntityType<TOScreenShakeEntity>> T_O_SCREEN_SHAKE = ENTITY_TYPES.register("t_o_screen_shake", () -> EntityType.Builder.<TOScreenShakeEntity>m_20704_(TOScreenShakeEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":t_o_screen_shake"));
    public static final RegistryObject<EntityType<TestWizardEntity>> TEST_WIZARD = ENTITY_TYPES.register("test_wizard", () -> EntityType.Builder.<TestWizardEntity>m_20704_(TestWizardEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":test_wizard"));
    public static final RegistryObject<EntityType<VoidSlashProjectile>> VOID_SLASH_PROJECTILE = ENTITY_TYPES.register("void_slash_projectile", () -> EntityType.Builder.<VoidSlashProjectile>m_20704_(VoidSlashProjectile::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":void_slash_projectile"));
    public static final RegistryObject<EntityType<VoidTomeEntity>> VOID_TOME = ENTITY_TYPES.register("void_tome", () -> EntityType.Builder.<VoidTomeEntity>m_20704_(VoidTomeEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":void_tome"));
    public static final RegistryObject<EntityType<VoidshelfGolemEntity>> VOIDSHELF_GOLEM = ENTITY_TYPES.register("voidshelf_golem", () -> EntityType.Builder.<VoidshelfGolemEntity>m_20704_(VoidshelfGolemEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":voidshelf_golem"));
    public static final RegistryObject<EntityType<ZaevorathHeadEntity>> ZAEVORATH_HEAD = ENTITY_TYPES.register("zaevorath_head", () -> EntityType.Builder.<ZaevorathHeadEntity>m_20704_(ZaevorathHeadEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":zaevorath_head"));

    /** A creature of the mod that the Wukong mod names only by its registry entry. */
    public static class Plain extends PathfinderMob {
        public Plain(EntityType<? extends Plain> type, Level level) {
            super(type, level);
        }
    }

    /** The Fading Mage and its second fragment: the Wukong mod knows them by their ids and their common class. */
    public static class FadingMage extends AbstractFadingMageEntity {
        public FadingMage(EntityType<? extends FadingMage> type, Level level) {
            super(type, level);
        }
    }

    public static final RegistryObject<EntityType<FadingMage>> FADING_MAGE = ENTITY_TYPES.register("fading_mage", () -> EntityType.Builder.<FadingMage>m_20704_(FadingMage::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":fading_mage"));
    public static final RegistryObject<EntityType<FadingMage>> FADING_MAGE_FRAGMENT_TWO = ENTITY_TYPES.register("fading_mage_fragment_two", () -> EntityType.Builder.<FadingMage>m_20704_(FadingMage::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":fading_mage_fragment_two"));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }

    /** The attribute sets of the mod's living types, given on the mod bus in EntityAttributeCreationEvent. */
    public static void attributes(EntityAttributeCreationEvent event) {
        // Unlike the mod, which gives each creature its own values, this stub builds one set from
        // the vanilla Monster defaults, so every boss listed below starts with a plain monster's
        // 20 health.
        AttributeSupplier.Builder builder = Monster.m_33035_();
        // Iron's Spells gives every living entity its spell attributes.
        if (AttributeRegistry.SPELL_POWER.isPresent()) {
            builder.m_22268_(AttributeRegistry.SPELL_POWER.get(), 1.0).m_22268_(AttributeRegistry.SPELL_RESIST.get(), 1.0)
                    .m_22268_(AttributeRegistry.SUMMON_DAMAGE.get(), 1.0).m_22268_(AttributeRegistry.CAST_TIME_REDUCTION.get(), 1.0);
        }
        AttributeSupplier attributes = builder.m_22265_();
        for (RegistryObject<? extends EntityType<? extends LivingEntity>> type : List.<RegistryObject<? extends EntityType<? extends LivingEntity>>>of(
                AQUA_VORTEX_ENTITY, ZAEVORATH_BOSS, AQUA_GRANDMASTER, AQUAMANCER, CONFLUCT_ACID, ENRAGED_DEAD_KING_BOSS,
                NIGHTWARDEN_BOSS, SNOW_FOX, TEST_WIZARD, VOID_TOME, VOIDSHELF_GOLEM, FADING_MAGE, FADING_MAGE_FRAGMENT_TWO)) {
            event.put(type.get(), attributes);
        }
    }
}
