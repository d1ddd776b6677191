// Stand-in of another mod (vzling.hadean.breathe.init.ModEntity), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package vzling.hadean.breathe.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import vzling.hadean.breathe.entity.misc.EmberSpikeEntity;
import vzling.hadean.breathe.entity.misc.FlameExplodeEntity;
import vzling.hadean.breathe.entity.misc.ShootingFlameEntity;
import vzling.hadean.breathe.entity.mob.boss.HadeanBlasterEntity;
import vzling.hadean.breathe.entity.mob.boss.HadeanEnforcerEntity;
import vzling.hadean.breathe.entity.mob.boss.HadeanSmasherEntity;
import vzling.hadean.breathe.entity.mob.monster.ArmoredBeastEntity;
import vzling.hadean.breathe.entity.mob.monster.FlameGuardianEntity;
import vzling.hadean.breathe.entity.mob.monster.FlamedHuskEntity;
import vzling.hadean.breathe.entity.mob.monster.HadeanGhastEntity;
import vzling.hadean.breathe.entity.mob.monster.MiniHadeanGhastEntity;
import vzling.hadean.breathe.entity.projectile.EmpoweredHadeanFireballEntity;
import vzling.hadean.breathe.entity.projectile.FlamesoulSkullEntity;
import vzling.hadean.breathe.entity.projectile.HadeanFireballEntity;
import vzling.hadean.breathe.entity.projectile.SoulFlashEntity;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;

/**
 * Registers the other mod's entity types under its id through one DeferredRegister, giving every
 * MONSTER type a 0.9 by 1.9 box and every MISC type a 0.5 by 0.5 box, and supplies attributes for
 * the living ones; register(bus) must be called on the mod bus for the entries to be created.
 */
public class ModEntity {
    public static final String MODID = "hadean_breathe";
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<ArmoredBeastEntity>> ARMORED_BEAST = ENTITY_TYPES.register("armored_beast", () -> EntityType.Builder.<ArmoredBeastEntity>m_20704_(ArmoredBeastEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":armored_beast"));
    public static final RegistryObject<EntityType<EmberSpikeEntity>> EMBER_SPIKE = ENTITY_TYPES.register("ember_spike", () -> EntityType.Builder.<EmberSpikeEntity>m_20704_(EmberSpikeEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":ember_spike"));
    public static final RegistryObject<EntityType<EmpoweredHadeanFireballEntity>> EMPOWERED_HADEAN_FIREBALL = ENTITY_TYPES.register("empowered_hadean_fireball", () -> EntityType.Builder.<EmpoweredHadeanFireballEntity>m_20704_(EmpoweredHadeanFireballEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":empowered_hadean_fireball"));
    public static final RegistryObject<EntityType<FlameExplodeEntity>> FLAME_EXPLODE = ENTITY_TYPES.register("flame_explode", () -> EntityType.Builder.<FlameExplodeEntity>m_20704_(FlameExplodeEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":flame_explode"));
    public static final RegistryObject<EntityType<FlameGuardianEntity>> FLAME_GUARDIAN = ENTITY_TYPES.register("flame_guardian", () -> EntityType.Builder.<FlameGuardianEntity>m_20704_(FlameGuardianEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":flame_guardian"));
    public static final RegistryObject<EntityType<FlamedHuskEntity>> FLAMED_HUSK = ENTITY_TYPES.register("flamed_husk", () -> EntityType.Builder.<FlamedHuskEntity>m_20704_(FlamedHuskEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":flamed_husk"));
    public static final RegistryObject<EntityType<FlamesoulSkullEntity>> FLAMESOUL_SKULL = ENTITY_TYPES.register("flamesoul_skull", () -> EntityType.Builder.<FlamesoulSkullEntity>m_20704_(FlamesoulSkullEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":flamesoul_skull"));
    public static final RegistryObject<EntityType<HadeanBlasterEntity>> HADEAN_BLASTER = ENTITY_TYPES.register("hadean_blaster", () -> EntityType.Builder.<HadeanBlasterEntity>m_20704_(HadeanBlasterEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":hadean_blaster"));
    public static final RegistryObject<EntityType<HadeanEnforcerEntity>> HADEAN_ENFORCER = ENTITY_TYPES.register("hadean_enforcer", () -> EntityType.Builder.<HadeanEnforcerEntity>m_20704_(HadeanEnforcerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":hadean_enforcer"));
    public static final RegistryObject<EntityType<HadeanFireballEntity>> HADEAN_FIREBALL = ENTITY_TYPES.register("hadean_fireball", () -> EntityType.Builder.<HadeanFireballEntity>m_20704_(HadeanFireballEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":hadean_fireball"));
    public static final RegistryObject<EntityType<HadeanGhastEntity>> HADEAN_GHAST = ENTITY_TYPES.register("hadean_ghast", () -> EntityType.Builder.<HadeanGhastEntity>m_20704_(HadeanGhastEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":hadean_ghast"));
    public static final RegistryObject<EntityType<HadeanSmasherEntity>> HADEAN_SMASHER = ENTITY_TYPES.register("hadean_smasher", () -> EntityType.Builder.<HadeanSmasherEntity>m_20704_(HadeanSmasherEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":hadean_smasher"));
    public static final RegistryObject<EntityType<MiniHadeanGhastEntity>> MINI_HADEAN_GHAST = ENTITY_TYPES.register("mini_hadean_ghast", () -> EntityType.Builder.<MiniHadeanGhastEntity>m_20704_(MiniHadeanGhastEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":mini_hadean_ghast"));
    public static final RegistryObject<EntityType<ShootingFlameEntity>> SHOOTING_FLAME = ENTITY_TYPES.register("shooting_flame", () -> EntityType.Builder.<ShootingFlameEntity>m_20704_(ShootingFlameEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":shooting_flame"));
    public static final RegistryObject<EntityType<SoulFlashEntity>> SOUL_FLASH = ENTITY_TYPES.register("soul_flash", () -> EntityType.Builder.<SoulFlashEntity>m_20704_(SoulFlashEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":soul_flash"));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }

    /** The attribute sets of the mod's living types, given on the mod bus in EntityAttributeCreationEvent. */
    public static void attributes(EntityAttributeCreationEvent event) {
        // In this stub each of the eight listed types gets the one AttributeSupplier built here
        // from Monster's defaults, so none has its own health, damage or speed.
        AttributeSupplier.Builder builder = Monster.m_33035_();
        AttributeSupplier attributes = builder.m_22265_();
        for (RegistryObject<? extends EntityType<? extends LivingEntity>> type : List.<RegistryObject<? extends EntityType<? extends LivingEntity>>>of(
                ARMORED_BEAST, FLAME_GUARDIAN, FLAMED_HUSK, HADEAN_BLASTER, HADEAN_ENFORCER, HADEAN_GHAST, HADEAN_SMASHER,
                MINI_HADEAN_GHAST)) {
            event.put(type.get(), attributes);
        }
    }
}
