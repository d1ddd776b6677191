// Stand-in of another mod (com.benji.netherman.NetherExp), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.benji.netherman;

import com.benji.netherman.config.AzazelConfig;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import com.benji.netherman.entity.AzazelEarthquakeEntity;
import com.benji.netherman.entity.AzazelEntity;
import com.benji.netherman.entity.AzazelHumanEntity;
import com.benji.netherman.entity.AzazelSpikeEntity;
import com.benji.netherman.entity.AzazelSpikesProjectileEntity;
import com.benji.netherman.entity.AzazelSplashEntity;
import com.benji.netherman.entity.BelieverEntity;
import com.benji.netherman.entity.BellGuardianEntity;
import com.benji.netherman.entity.BlacksmithEntity;
import com.benji.netherman.entity.DoctorEntity;
import com.benji.netherman.entity.GhastlyEntity;
import com.benji.netherman.entity.GildedGolemEntity;
import com.benji.netherman.entity.GuardianEntity;
import com.benji.netherman.entity.LaserEntity;
import com.benji.netherman.entity.ManipulatorEntity;
import com.benji.netherman.entity.PiglinPrisonerEntity;
import com.benji.netherman.entity.StatueBossunitEntity;
import com.benji.netherman.entity.StatueEntity;
import com.benji.netherman.entity.TraderEntity;
import com.benji.netherman.entity.VillagerPrisonerEntity;
import com.benji.netherman.entity.WelcomerEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;

/**
 * Its constructor attaches the block, entity type and mob effect registers, the attribute
 * listener, the sound register and a common config spec to the mod event bus. Each entity type is
 * built with a fixed hitbox size, and Plain is a bare PathfinderMob that backs two of those types.
 * attributes builds one AttributeSupplier from Monster's default attributes and gives that same
 * instance to every living type in its list. Minecraft needs an attribute set for each living
 * entity type, and these lists must be handed over in EntityAttributeCreationEvent.
 */
@Mod(NetherExp.MODID)
public class NetherExp {
    public static final String MODID = "netherman";
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);

    public static final RegistryObject<MobEffect> ANXIETY_EFFECT = MOB_EFFECTS.register("anxiety_effect", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x04616E) {});
    public static final RegistryObject<EntityType<AzazelEntity>> AZAZEL = ENTITY_TYPES.register("azazel", () -> EntityType.Builder.<AzazelEntity>m_20704_(AzazelEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":azazel"));
    public static final RegistryObject<EntityType<AzazelHumanEntity>> AZAZEL_HUMAN = ENTITY_TYPES.register("azazel_human", () -> EntityType.Builder.<AzazelHumanEntity>m_20704_(AzazelHumanEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":azazel_human"));
    public static final RegistryObject<EntityType<BelieverEntity>> BELIEVER = ENTITY_TYPES.register("believer", () -> EntityType.Builder.<BelieverEntity>m_20704_(BelieverEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":believer"));
    public static final RegistryObject<EntityType<Plain>> BELIEVER_VILLAGER = ENTITY_TYPES.register("believer_villager", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":believer_villager"));
    public static final RegistryObject<EntityType<Plain>> TOTEMUS_PUZZLE = ENTITY_TYPES.register("totemus_puzzle", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(1.0f, 1.0f).m_20712_(MODID + ":totemus_puzzle"));
    public static final RegistryObject<Block> BLACKSTONE_COLUMN = BLOCKS.register("blackstone_column", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<EntityType<AzazelEarthquakeEntity>> EARTHQUAKE_ENTITY = ENTITY_TYPES.register("earthquake_entity", () -> EntityType.Builder.<AzazelEarthquakeEntity>m_20704_(AzazelEarthquakeEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":earthquake_entity"));
    public static final RegistryObject<Block> GHASTLY_NEST = BLOCKS.register("ghastly_nest", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> GRAND_DOOR_PART = BLOCKS.register("grand_door_part", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<EntityType<GuardianEntity>> GUARDIAN = ENTITY_TYPES.register("guardian", () -> EntityType.Builder.<GuardianEntity>m_20704_(GuardianEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":guardian"));
    public static final RegistryObject<EntityType<LaserEntity>> LASER = ENTITY_TYPES.register("laser", () -> EntityType.Builder.<LaserEntity>m_20704_(LaserEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":laser"));
    public static final RegistryObject<MobEffect> MANIPULATION_EFFECT = MOB_EFFECTS.register("manipulation_effect", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x37E4CD) {});
    public static final RegistryObject<EntityType<ManipulatorEntity>> MANIPULATOR = ENTITY_TYPES.register("manipulator", () -> EntityType.Builder.<ManipulatorEntity>m_20704_(ManipulatorEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":manipulator"));
    public static final RegistryObject<Block> MAZE_DOOR = BLOCKS.register("maze_door", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<EntityType<PiglinPrisonerEntity>> PIGLIN_PRISONER = ENTITY_TYPES.register("piglin_prisoner", () -> EntityType.Builder.<PiglinPrisonerEntity>m_20704_(PiglinPrisonerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":piglin_prisoner"));
    public static final RegistryObject<MobEffect> PRAEMIUM = MOB_EFFECTS.register("praemium", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x3AB560) {});
    public static final RegistryObject<EntityType<AzazelSpikeEntity>> SPIKE_ENTITY = ENTITY_TYPES.register("spike_entity", () -> EntityType.Builder.<AzazelSpikeEntity>m_20704_(AzazelSpikeEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":spike_entity"));
    public static final RegistryObject<EntityType<AzazelSpikesProjectileEntity>> SPIKE_PROJECTILE_ENTITY = ENTITY_TYPES.register("spike_projectile_entity", () -> EntityType.Builder.<AzazelSpikesProjectileEntity>m_20704_(AzazelSpikesProjectileEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":spike_projectile_entity"));
    public static final RegistryObject<EntityType<AzazelSplashEntity>> SPLASH_ENTITY = ENTITY_TYPES.register("splash_entity", () -> EntityType.Builder.<AzazelSplashEntity>m_20704_(AzazelSplashEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":splash_entity"));
    public static final RegistryObject<EntityType<StatueEntity>> STATUE = ENTITY_TYPES.register("statue_entity", () -> EntityType.Builder.<StatueEntity>m_20704_(StatueEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":statue_entity"));
    public static final RegistryObject<EntityType<StatueBossunitEntity>> STATUE_BOSSUNIT = ENTITY_TYPES.register("statue_bossunit", () -> EntityType.Builder.<StatueBossunitEntity>m_20704_(StatueBossunitEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":statue_bossunit"));
    public static final RegistryObject<EntityType<VillagerPrisonerEntity>> VILLAGER_PRISONER = ENTITY_TYPES.register("villager_prisoner", () -> EntityType.Builder.<VillagerPrisonerEntity>m_20704_(VillagerPrisonerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":villager_prisoner"));
    public static final RegistryObject<EntityType<WelcomerEntity>> WELCOMER = ENTITY_TYPES.register("welcomer", () -> EntityType.Builder.<WelcomerEntity>m_20704_(WelcomerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":welcomer"));
    public static final RegistryObject<EntityType<BellGuardianEntity>> BELL_GUARDIAN = ENTITY_TYPES.register("bell_guardian", () -> EntityType.Builder.<BellGuardianEntity>m_20704_(BellGuardianEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":bell_guardian"));
    public static final RegistryObject<EntityType<BlacksmithEntity>> BLACKSMITH = ENTITY_TYPES.register("blacksmith", () -> EntityType.Builder.<BlacksmithEntity>m_20704_(BlacksmithEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":blacksmith"));
    public static final RegistryObject<EntityType<DoctorEntity>> DOCTOR = ENTITY_TYPES.register("doctor", () -> EntityType.Builder.<DoctorEntity>m_20704_(DoctorEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":doctor"));
    public static final RegistryObject<EntityType<GhastlyEntity>> GHASTLY = ENTITY_TYPES.register("ghastly", () -> EntityType.Builder.<GhastlyEntity>m_20704_(GhastlyEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":ghastly"));
    public static final RegistryObject<EntityType<GildedGolemEntity>> GILDED_GOLEM = ENTITY_TYPES.register("gilded_golem", () -> EntityType.Builder.<GildedGolemEntity>m_20704_(GildedGolemEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gilded_golem"));
    public static final RegistryObject<EntityType<TraderEntity>> TRADER = ENTITY_TYPES.register("trader", () -> EntityType.Builder.<TraderEntity>m_20704_(TraderEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":trader"));

    /** A creature of the mod that the Wukong mod names only by its registry entry. */
    public static class Plain extends PathfinderMob {
        public Plain(EntityType<? extends Plain> type, Level level) {
            super(type, level);
        }
    }

    public NetherExp(FMLJavaModLoadingContext context) {
        register(context.getModEventBus());
        context.getModEventBus().addListener(NetherExp::attributes);
        ModSounds.register(context.getModEventBus());
        context.registerConfig(ModConfig.Type.COMMON, AzazelConfig.SPEC);
    }

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        BLOCKS.register(bus);
        ENTITY_TYPES.register(bus);
        MOB_EFFECTS.register(bus);
    }

    /** The attribute sets of the mod's living types, given on the mod bus in EntityAttributeCreationEvent. */
    public static void attributes(EntityAttributeCreationEvent event) {
        AttributeSupplier.Builder builder = Monster.m_33035_();
        AttributeSupplier attributes = builder.m_22265_();
        for (RegistryObject<? extends EntityType<? extends LivingEntity>> type : List.<RegistryObject<? extends EntityType<? extends LivingEntity>>>of(
                AZAZEL, AZAZEL_HUMAN, BELIEVER, BELIEVER_VILLAGER, GUARDIAN, MANIPULATOR, PIGLIN_PRISONER, STATUE,
                STATUE_BOSSUNIT, VILLAGER_PRISONER, WELCOMER, BELL_GUARDIAN, BLACKSMITH, DOCTOR, GHASTLY, GILDED_GOLEM, TRADER,
                TOTEMUS_PUZZLE)) {
            event.put(type.get(), attributes);
        }
    }
}
